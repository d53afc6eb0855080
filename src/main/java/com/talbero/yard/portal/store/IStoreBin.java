package com.talbero.yard.portal.store;

import com.google.common.collect.ImmutableMap;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.IInventoryKey;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface represents the minimal functionality required in Yard Bin Store class.
 */
public interface IStoreBin extends Serializable {

    /**
     * Method provides the Parents bin to which this object belongs
     * @return Parents Bin of this object
     */
    List<IStoreBin> getAncestorBins();

    /**
     * Returns the positionables stored in this bin under the given inventory key.
     */
    public Set<IPositionable> get(IInventoryKey inInventoryKey);

    /**
     * Returns the positionables for the key in one time frame, grouped by yard slot; the map
     * cannot be modified.
     */
    public ImmutableMap<YardSlot, Collection<IPositionable>> get(IInventoryKey inInventoryKey, TimeFrame inTimeFrame);

    /**
     * Removes the entry with this gkey from each of the given time frames, so a caller can clear
     * several frames at once.
     */
    public void remove(IInventoryKey inInventoryKey, Long inGkey, Set<TimeFrame> inTimeFrames);

    /**
     * Stores the positionable under its gkey in every given time frame, paired with the matching
     * remove.
     */
    public void put(IInventoryKey inInventoryKey, Long inGkey, Set<TimeFrame> inTimeFrames, IPositionable inPositionable);
}
