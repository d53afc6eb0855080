/*
 * Models the top level of the yard store tree, a block whose children are sections, and passes its
 * inventory reads and writes to the block-level methods of an IInventoryKey. Blocks sort by bin
 * name. The copy constructor rebuilds the whole block, section and stack tree under a new owning
 * location gkey, which each copied descendant takes from its parent.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.IInventoryKey;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class YardStoreBlock extends YardStoreBin<IYardStoreSection> implements Comparable<YardStoreBlock> {

    public YardStoreBlock(Long inBinGKey, String inBinName, Long inParentBinGKey, LocTypeEnum inOwningLocType, Long inOwningLocGkey) {
        super(inBinGKey, inBinName, inParentBinGKey, inOwningLocType, inOwningLocGkey);
    }

    @Override
    public String toString() {
        return "YardStoreBlock " + super.toString();
    }

    @Override
    public int compareTo(@NotNull YardStoreBlock inYardStoreBlock) {
        // Orders by bin name alone, e.g. "A2" before "B1"; the gkey and owning location that
        // equals uses play no part.
        return getBinName().compareTo(inYardStoreBlock.getBinName());
    }

    @Override
    public Set<IPositionable> get(IInventoryKey inIInventoryKey) {
        return inIInventoryKey.getBlockInventory(this);
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> get(IInventoryKey inIInventoryKey, TimeFrame inTimeFrame) {
        return inIInventoryKey.getBlockInventory(this, inTimeFrame);
    }

    @Override
    public void remove(IInventoryKey inLivePositionableCache, Long inEntityPrimaryKey, Set<TimeFrame> inTimeFrames) {
        inLivePositionableCache.removeBlockInventory(this,  inEntityPrimaryKey, inTimeFrames);
    }

    @Override
    public void put(IInventoryKey inIInventoryKey, Long inKey, Set<TimeFrame> inTimeFrames, IPositionable inLivePositionable) {
        inIInventoryKey.addBlockInventory(this, inKey, inTimeFrames, inLivePositionable);
    }

    /**
     * The copy keeps the source's gkey, name, parent gkey and location type but uses
     * inOwningLocGkey, so it is unequal to the source when the owning gkeys differ.
     */
    public YardStoreBlock(@NotNull Long inOwningLocGkey, @NotNull YardStoreBlock inSourceYardStoreBlock) {
        this(new Long(inSourceYardStoreBlock.getBinGKey()), inSourceYardStoreBlock.getBinName(),
                inSourceYardStoreBlock.getParentBinGKey() != null ? new Long(inSourceYardStoreBlock.getParentBinGKey()) : null,
                inSourceYardStoreBlock.getOwningLocType(), new Long(inOwningLocGkey));
        // Each section must be a YardStoreSection or the cast throws ClassCastException; the
        // section copy reads this block's owning location, so the this(...) call must finish
        // first.
        for(IYardStoreSection section: inSourceYardStoreBlock.getChildrenBins()) {
            this.addChildBin(new YardStoreSection((YardStoreSection)section, this));
        }
        for(Map.Entry<String, Object> entry: inSourceYardStoreBlock.getOptionalProperties().entrySet()) {
            this.setOptionalProperty(entry.getKey(), entry.getValue());
        }

    }
}
