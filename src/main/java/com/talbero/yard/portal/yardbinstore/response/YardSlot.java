/*
 * Models one tier position in a yard stack as a store bin with open-ended properties. A slot is
 * tied to its stack at construction and copies the stack's owning location. It records the stack,
 * section and block as its ancestors, and it reads the section and block through the stack.
 * Inventory reads and writes are handed to an IInventoryKey, with the slot itself as the key.
 * Equality rests on the slot id plus the owning location, while ordering uses the tier alone.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.portal.solver.ilog.BasicOptionalProperties;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.IInventoryKey;
import com.talbero.yard.portal.store.IStoreBin;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardSlot extends BasicOptionalProperties implements IStoreBin, Comparable<YardSlot> {

    private String _slotIdAlt;
    private Long _tier;
    private String _tierName;
    private IYardStoreStack _stack;
    private String _slotId;
    /*
     * As slot is a serviceable unit, the ancestor bins are important
     * for serviceability of an entity.  For example, a service may require to look only
     * in a container capable bin only.
     * In such a scenario, the Agents/entities need a filter like "SectionCapability" = "CONTAINERS_ONLY" or
     * "StackCapabilities" = {"LOW_PROFILE_CHASSIS":true}
     */
    private List<IStoreBin> _ancestorBins;

    private LocTypeEnum _owningLocType;
    private Long _owningLocGkey;

    /**
     * Derives the slot id from the stack's bin name and the tier name: a stack A.A1.C1 with tier
     * name Z1 gives A.A1.C1.Z1. The alternate id is built the same way from the stack's
     * ABN_NAME_ALT value and stays null when that value is null.
     */
    public YardSlot(@NotNull Long inTier, @NotNull String inTierName, @NotNull IYardStoreStack inYardStack) {
        this._tier = inTier;
        this._tierName = inTierName;
        this._stack = inYardStack;
        this._slotId = inYardStack.getBinName() + "." + inTierName;
        String binNameAlt = (String) (inYardStack.getFieldValue(BinField.ABN_NAME_ALT));
        if (binNameAlt != null)
            this._slotIdAlt = binNameAlt + "." + inTierName;
        this._owningLocType = inYardStack.getOwningLocType();
        this._owningLocGkey = inYardStack.getOwningLocGkey();
        // ImmutableList.of rejects null elements, so the stack must have a section and the section
        // must have a block, or construction fails with NullPointerException.
        this._ancestorBins = ImmutableList.of(inYardStack, inYardStack.getSection(), inYardStack.getSection().getBlock());
    }

    /**
     * Takes both slot ids as given instead of deriving them from the stack; the copy constructor
     * below relies on this.
     */
    public YardSlot(@NotNull Long inTier, @NotNull String inTierName, @NotNull String inSlotId, @Nullable String inSlotIdAlt, @NotNull IYardStoreStack inYardStack) {
        this._tier = inTier;
        this._tierName = inTierName;
        this._stack = inYardStack;
        this._slotId = inSlotId;
        this._slotIdAlt = inSlotIdAlt;
        this._owningLocType = inYardStack.getOwningLocType();
        this._owningLocGkey = inYardStack.getOwningLocGkey();
        this._ancestorBins = ImmutableList.of(inYardStack, inYardStack.getSection(), inYardStack.getSection().getBlock());
    }

    public Long getTier() {
        return _tier;
    }

    public String getTierName() {
        return _tierName;
    }

    public String getSlotId() {
        return _slotId;
    }

    public IYardStoreStack getStack() {
        return _stack;
    }

    public IYardStoreSection getSection() {
        return _stack.getSection();
    }

    public YardStoreBlock getBlock() {
        return getSection().getBlock();
    }

    public String getSlotIdAlt() {
        return _slotIdAlt;
    }

    public LocTypeEnum getOwningLocType() {
        return _owningLocType;
    }

    public Long getOwningLocGkey() {
        return _owningLocGkey;
    }

    @Override
    public List<IStoreBin> getAncestorBins() {
        // Wraps a list that is already immutable; it holds the stack, section and block in that
        // order.
        return Collections.unmodifiableList(_ancestorBins);
    }

    @Override
    public Set<IPositionable> get(IInventoryKey livePositionableCache) {
        // Delegates to the given cache, passing this slot as the key.
        return livePositionableCache.getSlotInventory(this);
    }

    @Override
    public ImmutableMap<YardSlot, Collection<IPositionable>> get(IInventoryKey livePositionableCache, TimeFrame inTimeFrame) {
        return livePositionableCache.getSlotInventory(this, inTimeFrame);
    }

    @Override
    public void remove(IInventoryKey livePositionableCache, Long entityGkey, Set<TimeFrame> timeFrames) {
        livePositionableCache.removeSlotInventory(this, entityGkey, timeFrames);
    }

    @Override
    public void put(IInventoryKey livePositionableCache, Long entityGkey, Set<TimeFrame> timeFrames, IPositionable positionable) {
        livePositionableCache.addSlotInventory(this, entityGkey, positionable, timeFrames);
    }

    @Nullable
    public Object getFieldValue(MetafieldId inField) {
        // Properties are stored under the metafield's qualified id string, so getFieldValue and
        // setFieldValue meet only when both use the same qualified id.
        return getOptionalProperty(inField.getQualifiedId());
    }

    public void setFieldValue(MetafieldId inFieldId, Object inValue) {
        setOptionalProperty(inFieldId.getQualifiedId(), inValue);
    }

    /**
     * Slots are equal when their slot ids match and their owning location type and gkey both
     * match, with two nulls counting as a match. Stack, tier and alternate id are not compared.
     * When this slot's type is null and the other's type is also null, the gkey is not checked at
     * all.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YardSlot)) return false;
        YardSlot yardSlot = (YardSlot) o;
        if (_slotId.equals(yardSlot.getSlotId())) {
            if (_owningLocType != null) {
                if (_owningLocType.equals(yardSlot.getOwningLocType())) {
                    if (_owningLocGkey != null) {
                        if (_owningLocGkey.equals(yardSlot.getOwningLocGkey())) {
                            return true;
                        }
                    } else if (yardSlot.getOwningLocGkey() == null) {
                        return true;
                    }
                }
            } else if (yardSlot.getOwningLocType() == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_slotId, _owningLocType, _owningLocGkey);
    }

    @Override
    public String toString() {
        return _slotId;
    }

    @Override
    public int compareTo(@NotNull YardSlot o) {
        // Orders by tier number only, so slots from different stacks with the same tier compare as
        // 0 even when equals is false; a null tier throws NullPointerException.
        return _tier.compareTo(o.getTier());
    }

    /**
     * Rebuilds a slot on another stack. It keeps the tier, tier name and both ids, takes the
     * owning location and ancestors from the new stack, and then copies each optional property
     * across.
     */
    public YardSlot(@NotNull YardSlot inOtherYardSlot, @NotNull YardStoreStack inOtherYardStack) {
        this(new Long(inOtherYardSlot.getTier().longValue()), inOtherYardSlot.getTierName(), inOtherYardSlot.getSlotId(), inOtherYardSlot.getSlotIdAlt(), inOtherYardStack);
        for (Map.Entry<String, Object> entry : inOtherYardSlot.getOptionalProperties().entrySet()) {
            this.setOptionalProperty(entry.getKey(), entry.getValue());
        }
    }
}
