package com.talbero.yard.testharness.inventory;

import com.google.common.base.Preconditions;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.yard.business.layout.IBlockRange;

/**
 * Builder for constructing AllocationRange units.
 * Allocation range embedded in Allocation group. Allocation Group  used to assign a group of allocation ranges to Ufv.
 */
public class AllocationRangeBuilder extends BasePropertyBuilder<AllocationRangeBuilder> {
    final InventoryModel _owner;
    final IBlockRange _blockRange;
    /*
    * Property keys of the builder, used to populate fields in the allocation range.
    * */
    static final TypedKey<Long> AR_GKEY = TypedKey.longKey("AR_GKEY");
    static final TypedKey<Boolean> ACTIVE = TypedKey.booleanKey("ACTIVE");

    AllocationRangeBuilder(InventoryModel inOwner, IBlockRange inBlockRange) {
        _owner = Preconditions.checkNotNull(inOwner);
        _blockRange = Preconditions.checkNotNull(inBlockRange);
        // Only stowage blocks may form an allocation range; other ranges fail with
        // IllegalStateException at construction.
        Preconditions.checkState(inBlockRange.isStowageBlock());
        // Ranges default to active unless withActive overrides it.
        withProperty(ACTIVE, true);
    }

    public AllocationRangeBuilder withActive(boolean inActive) {
        return withPropertyUnmodifiable(ACTIVE, inActive);
    }

    public IBlockRange getBlockRange() {
        return _blockRange;
    }

    public void setArGkey(Long inArGkey) {
        // Filled in when the model is written; getArGkey has no value before that.
        withPropertyUnmodifiable(AR_GKEY, Preconditions.checkNotNull(inArGkey));
    }

    public Long getArGkey() {
        return findResource(AR_GKEY);
    }
}
