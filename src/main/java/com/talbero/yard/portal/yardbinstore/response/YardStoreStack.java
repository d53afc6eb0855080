/*
 * Models the lowest bin level of the yard store tree: a stack, or column, inside a section. It
 * holds yard slots and sorts by column index. Its inventory reads and writes go to the stack-level
 * methods of an IInventoryKey. Tier limits are read from optional field values. Slots are kept in
 * two lists: the inherited children list and _childSlots. The copy constructor fills both with the
 * same new slot objects.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.google.common.collect.ImmutableMap;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.IInventoryKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardStoreStack extends YardStoreBin<YardSlot> implements IYardStoreStack {

    private Long                            _columnIndex;
    private IYardStoreSection         _section;
    /**
     * Separate from the inherited children list: addChildSlot updates only this list and
     * addChildBin only the other, so callers must keep the two in step.
     */
    private List<YardSlot>                  _childSlots;

    public YardStoreStack(@NotNull Long inBinGKey, String inBinName, @NotNull Long inColumnIndex, @NotNull IYardStoreSection inSection) {
        super(inBinGKey, inBinName, inSection.getBinGKey(),
                inSection.getOwningLocType(), inSection.getOwningLocGkey());
        this._columnIndex = inColumnIndex;
        this._section = inSection;
        this._childSlots = new ArrayList<>(1);
        // Ancestors are stored nearest first, the section and then its block, so the list has two
        // elements.
        this.addAncestorBins(inSection, inSection.getBlock());
    }

    /**
     * @return column index or the stack index from the parent section.
     */
    @Override
    public Long getColumnIndex() {
        return _columnIndex;
    }

    /**
     * @return parent section as part of hierarchy.
     */
    @Override
    public IYardStoreSection getSection() {
        return _section;
    }

    @Override
    public YardStoreBlock getBlock() {
        // Not stored; taken from the section each time, so it always matches the section's block.
        return _section.getBlock();
    }

    /**
     * @param inYardSlot adds the yard slot to the stack as part of hierarchy.
     */
    @Override
    public final void addChildSlot(YardSlot inYardSlot) {
        _childSlots.add(inYardSlot);
    }


    @Override
    public List<YardSlot> getChildSlots() {
        return Collections.unmodifiableList(_childSlots);
    }

    @Override
    public String toString() {
        return "YardStoreStack " + super.toString();
    }

    @Override
    public int compareTo(@NotNull IYardStoreStack inYardStoreStack) {
        // Orders by column index, e.g. columns 7 and 2 give a positive result; a null index on
        // either side throws NullPointerException.
        return _columnIndex.compareTo(inYardStoreStack.getColumnIndex());
    }

    @Override
    public Set<IPositionable> get(IInventoryKey inIInventoryKey) {
        return inIInventoryKey.getStackInventory(this);
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> get(IInventoryKey inIInventoryKey, TimeFrame inTimeFrame) {
        return inIInventoryKey.getStackInventory(this, inTimeFrame);
    }

    @Override
    public void remove(IInventoryKey inIInventoryKey, Long inEntityPrimaryKey, Set<TimeFrame> inTimeFrames) {
        inIInventoryKey.removeStackInventory(this, inEntityPrimaryKey, inTimeFrames);
    }

    @Override
    public void put(IInventoryKey inIInventoryKey, Long inKey, Set<TimeFrame> inTimeFrames, IPositionable inLivePositionable) {
        inIInventoryKey.addStackInventory(this, inKey, inTimeFrames, inLivePositionable);
    }

    @Override
    @Nullable
    public Long getAbnZIndexMax() {
        // Reads the value stored under ABN_Z_INDEX_MAX by setFieldValue or by copied optional
        // properties. A stored value that is not a Long makes the cast throw ClassCastException.
        return (Long)this.getFieldValue(BinField.ABN_Z_INDEX_MAX);
    }

    @Override
    @Nullable
    public Long getAbnZIndexMin() {
        return (Long)this.getFieldValue(BinField.ABN_Z_INDEX_MIN);
    }


    /**
     * The copy takes its parent gkey and owning location from inParentSection, so a block copied
     * under a new owning gkey passes that gkey down to its stacks.
     */
    public YardStoreStack(@NotNull YardStoreStack inSourceYardStoreStack, @NotNull YardStoreSection inParentSection) {
        this(new Long(inSourceYardStoreStack.getBinGKey()), inSourceYardStoreStack.getBinName(),
                new Long(inSourceYardStoreStack.getColumnIndex()), inParentSection);
        for(YardSlot slot: inSourceYardStoreStack.getChildSlots()) {
            // Each slot is rebuilt with this stack as its owner, then added to both lists in the
            // source's order.
            YardSlot vesselSlot = new YardSlot(slot, this);
            this.addChildSlot(vesselSlot);
            this.addChildBin(vesselSlot);
        }
        // Optional properties, and with them the tier limits read above, are copied after the
        // slots.
        for(Map.Entry<String, Object> entry: inSourceYardStoreStack.getOptionalProperties().entrySet()) {
            this.setOptionalProperty(entry.getKey(), entry.getValue());
        }
    }
}
