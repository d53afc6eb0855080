/* Stand-in for the platform's com.talbero.inventory.business.api.IPositionableFinder, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;
import java.util.List;

/**
 * Finds the positionables visible in bins in a time frame.
 */
public interface IPositionableFinder {

    /** The unit visits in the bins (stacks when inKeysAreStacks) visible in the time frame, with the fields read. */
    List<IPositionable> getVisiblePositionablesForUnitFacilityVisit(List<Serializable> inBinGkeys, TimeFrame inTimeFrame,
                                                                    MetafieldIdList inFields, boolean inKeysAreStacks);
}
