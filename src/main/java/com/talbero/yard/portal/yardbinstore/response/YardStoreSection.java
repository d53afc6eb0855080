/*
 * Models the middle level of the yard store tree: a section, or row, inside a parent block that
 * holds stacks as its children. It sorts by row index, and its inventory reads and writes go to
 * the section-level methods of an IInventoryKey. The copy constructor reattaches a section under a
 * new parent block and rebuilds its stacks beneath the copy.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.google.common.collect.ImmutableMap;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.IInventoryKey;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class YardStoreSection extends YardStoreBin<IYardStoreStack>  implements IYardStoreSection {

    private Long                                _rowIndex;
    private YardStoreBlock    _block;

    /**
     * The parent gkey, location type and owning gkey all come from inBlock, so a section always
     * shares its block's owning location.
     */
    public YardStoreSection(@NotNull Long inSectionGKey, String inRowName, @NotNull Long inRowIndex,@NotNull YardStoreBlock inBlock) {
        super(inSectionGKey, inRowName, inBlock.getBinGKey(),
                inBlock.getOwningLocType(), inBlock.getOwningLocGkey());

        this._rowIndex = inRowIndex;
        this._block = inBlock;
        /* parent block as ancestor */
        this.addAncestorBins(inBlock);

    }

    /**
     * @return row index or section index from the parent block or section.
     */
    @Override
    public Long getRowIndex() {
        return _rowIndex;
    }

    /**
     * @return parent block as part of hierarchy.
     */
    @Override
    public YardStoreBlock getBlock() {
        return _block;
    }


    @Override
    public String toString() {
        return "YardStoreSection " + super.toString();
    }

    @Override
    public int compareTo(@NotNull IYardStoreSection inYardStoreSection) {
        // Orders by row index, e.g. rows 3 and 5 give a negative result; a null row index on
        // either side throws NullPointerException.
        return _rowIndex.compareTo(inYardStoreSection.getRowIndex());
    }

    @Override
    public Set<IPositionable> get(IInventoryKey inIInventoryKey) {
        return inIInventoryKey.getSectionInventory(this);
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> get(IInventoryKey inIInventoryKey, TimeFrame inTimeFrame) {
        return inIInventoryKey.getSectionInventory(this, inTimeFrame);
    }

    @Override
    public void remove(IInventoryKey inLivePositionableCache, Long inEntityPrimaryKey, Set<TimeFrame> inTimeFrames) {
        inLivePositionableCache.removeSectionInventory(this, inEntityPrimaryKey, inTimeFrames);
    }

    @Override
    public void put(IInventoryKey inLivePositionableCache, Long inKey, Set<TimeFrame> inTimeFrames, IPositionable inLivePositionable) {
        inLivePositionableCache.addSectionInventory(this, inKey, inTimeFrames, inLivePositionable);
    }

    /**
     * The copy takes its owning location from inParentBlock rather than from the source. It does
     * not add itself to the block's children; the block copy constructor does that.
     */
    public YardStoreSection(@NotNull YardStoreSection inSourceYardStoreSection,@NotNull  YardStoreBlock inParentBlock) {
        this(new Long(inSourceYardStoreSection.getBinGKey()), inSourceYardStoreSection.getBinName(),
                new Long(inSourceYardStoreSection.getRowIndex()), inParentBlock);
        for(IYardStoreStack stack: inSourceYardStoreSection.getChildrenBins()) {
            // Each stack must be a YardStoreStack or the cast throws ClassCastException; each
            // copied stack gets this section as its parent.
            this.addChildBin(new YardStoreStack((YardStoreStack)stack, this));
        }
        // Optional properties, including field values set by MetafieldId, are copied key by key
        // after the children.
        for(Map.Entry<String, Object> entry: inSourceYardStoreSection.getOptionalProperties().entrySet()) {
            this.setOptionalProperty(entry.getKey(), entry.getValue());
        }
    }
}
