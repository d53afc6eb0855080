/*
 * Collects the properties and allocation range builders for one allocation group in a test
 * inventory model. Callers chain the with-methods to fill it in. The group's gkey is stored back
 * through setAgGkey and read by getAgGkey; the test suite reads that gkey only after the model has
 * been written.
 */
package com.talbero.yard.testharness.inventory;

import com.google.common.base.Preconditions;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Builder for constructing AllocationGroup units.
 * Allocation Group  used to assign a group of allocation ranges to Ufv.
 */
public class AllocationGroupBuilder extends  BasePropertyBuilder<AllocationGroupBuilder> {
    final InventoryModel _owner;
    /**
     * Ranges accumulate across calls. The HashSet keeps equal builders only once and gives no
     * iteration order.
     */
    final Set<AllocationRangeBuilder> _allocationRangeBuilders = new HashSet<>();
    /*
    * Property keys of the builder, used to populate fields in the allocation group.
    * */
    static final TypedKey<Long> AG_GKEY = TypedKey.longKey("AG_GKEY");
    static final TypedKey<Boolean> ACTIVE = TypedKey.booleanKey("ACTIVE");
    static final TypedKey<String> VESSEL_REF = TypedKey.stringKey("VESSEL_REF");
    static final TypedKey<String> DISCHARGE_PORT = TypedKey.stringKey("DISCHARGE_PORT");

    AllocationGroupBuilder(InventoryModel inOwner) {
        _owner = Preconditions.checkNotNull(inOwner);
        // Each new group starts with ACTIVE set to true before any with-method runs.
        withProperty(ACTIVE, true);
    }

    public AllocationGroupBuilder withActive(boolean inActive) {
        return withPropertyUnmodifiable(ACTIVE, inActive);
    }

    public AllocationGroupBuilder withVesselRef(String inVesselRef) {
        return withPropertyUnmodifiable(VESSEL_REF, inVesselRef);
    }

    public AllocationGroupBuilder withDischargePort(String inDischargePort) {
        return withPropertyUnmodifiable(DISCHARGE_PORT, inDischargePort);
    }

    public AllocationGroupBuilder withAllocationRanges(AllocationRangeBuilder... inAllocationRanges) {
        _allocationRangeBuilders.addAll(Arrays.asList(inAllocationRanges));
        return this;
    }

    public void setAgGkey(Long inAgGkey) {
        // A null gkey fails here with a NullPointerException before anything is stored.
        withPropertyUnmodifiable(AG_GKEY, Preconditions.checkNotNull(inAgGkey));
    }

    public Long getAgGkey() {
        return findResource(AG_GKEY);
    }

    public Set<AllocationRangeBuilder> getAllocationRanges() {
        // This is a read-only view: it reflects ranges added later but rejects changes made
        // through it.
        return Collections.unmodifiableSet(_allocationRangeBuilders);
    }
}
