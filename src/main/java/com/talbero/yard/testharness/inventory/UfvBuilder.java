/*
 * Collects the properties of one test unit visit in typed keys, giving it a unique default unit id
 * from a shared counter. It also holds the allocation groups attached to it. Reefer, tank,
 * out-of-gauge, hazard, weight and position settings are stored under keys for the harness to use
 * when it writes the unit. Once UFV_GKEY has been stored, onModify rejects any further property
 * change. Position checks and allocation groups go through the owning InventoryModel.
 */
package com.talbero.yard.testharness.inventory;

import com.google.common.base.Preconditions;
import com.google.common.collect.ObjectArrays;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.layout.ICoordinate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Test Harness builder for a UFV (UnitFacilityVisit).
 */
public class UfvBuilder extends BasePropertyBuilder<UfvBuilder>
    implements EquipTypeBuilder<UfvBuilder> {

    /**
     * Static, so ids stay unique across all builders and models in the same JVM, not only within
     * one model.
     */
    private static final AtomicInteger UNIT_COUNTER = new AtomicInteger();

    final InventoryModel _owner;
    /**
     * A set, so an allocation group added twice is kept once and insertion order is not kept.
     */
    private final Set<AllocationGroupBuilder> _allocationGroupBuilders = new HashSet<>();

    static final TypedKey<Long> UFV_GKEY = TypedKey.longKey("UFV_GKEY");
    static final TypedKey<String> UNIT_ID = TypedKey.stringKey("UNIT_ID");
    static final TypedKey<Boolean> REQUIRES_POWER = TypedKey.booleanKey("REQUIRES_POWER");
    static final TypedKey<Boolean> REEFER_IS_PLUGGED = TypedKey.booleanKey("REEFER_IS_PLUGGED");
    static final TypedKey<Boolean> REEFER_WANTS_POWER = TypedKey.booleanKey("REEFER_WANTS_POWER");
    static final TypedKey<ICoordinate> CURRENT_POS = TypedKey.create("CURRENT_POS", ICoordinate.class);
    static final TypedKey<DoorDirectionEnum> DOOR_DIRECTION = TypedKey.forClass(DoorDirectionEnum.class);
    static final TypedKey<TankRailTypeEnum> TANK_RAIL_TYPE = TypedKey.forClass(TankRailTypeEnum.class);
    static final TypedKey<long[]> OUT_OF_GAUGE_CM = TypedKey.create("OUT_OF_GAUGE_CM", long[].class);
    /**
     * Built from the raw List class, so the element type is not checked at run time.
     */
    static final TypedKey<List<ImdgClass>> HAZARDS = TypedKey.create("HAZARDS", List.class);
    static final TypedKey<Double> GROSS_WEIGHT = TypedKey.doubleKey("GROSS_WEIGHT");

    UfvBuilder(InventoryModel inOwner) {
        // A null owner fails at once with NullPointerException.
        _owner = (InventoryModel)Preconditions.checkNotNull(inOwner);
        //Default unique container id pattern: TEST followed by a 6-digit counter
        withPropertyUnmodifiable(UNIT_ID, nextContainerId());
    }

    public static final String nextContainerId() {
        // Example: the first call gives counter 1, which becomes "TEST000001". leftPad only pads,
        // so values past 999999 give seven or more digits, such as "TEST1000000".
        return "TEST" + StringUtils.leftPad(Integer.toString(UNIT_COUNTER.incrementAndGet()), 6, '0');
    }

    /**  Define the container as an unplugged reefer that does not want power
     */
    public UfvBuilder withReefer() {
        return withReefer(false, false);
    }

    /**  Define the container as a reefer with initialized reefer attributes
     */
    public UfvBuilder withReefer(boolean inPlugged, boolean inWantsPower) {
        withReeferType(EquipRfrTypeEnum.INTEG_AIR, EquipIsoGroupEnum.RE);
        // Power is required whether or not the reefer is plugged or wants power.
        withPropertyUnmodifiable(REQUIRES_POWER, true);
        withPropertyUnmodifiable(REEFER_IS_PLUGGED, inPlugged);
        withPropertyUnmodifiable(REEFER_WANTS_POWER, inWantsPower);
        return this;
    }

    public UfvBuilder withDoorDirection(DoorDirectionEnum inDirection) {
        return withPropertyUnmodifiable(DOOR_DIRECTION, inDirection);
    }

    public UfvBuilder withCurrentPosition(ICoordinate inCoordinate) {
        // Fails with IllegalStateException when the owning model has no yard, and with
        // IllegalArgumentException when the coordinate is outside the yard's ranges.
        Preconditions.checkArgument(_owner.yard().containsRange(inCoordinate));
        return withPropertyUnmodifiable(CURRENT_POS, inCoordinate);
    }

    /**  Creates an AllocationGroup and adds it to this unit
     */
    public AllocationGroupBuilder createAllocationGroup() {
        // The group is tied to the owning model, not to this unit.
        AllocationGroupBuilder ag = new AllocationGroupBuilder(_owner);
        withAllocationGroups(ag);
        return ag;
    }

    public UfvBuilder withAllocationGroups(AllocationGroupBuilder... inAllocationGroups) {
        _allocationGroupBuilders.addAll(Arrays.asList(inAllocationGroups));
        return this;
    }

    /**   Creates an AllocationGroup with one or more ranges
     */
    public UfvBuilder withAllocationRanges(IBlockRange... inBlockRanges) {
        Preconditions.checkNotNull(inBlockRanges, "No BlockRange(s) provided");
        // A null array and an empty array are rejected separately, each with the same message.
        Preconditions.checkArgument(inBlockRanges.length > 0, "No BlockRange(s) provided");
        // All range builders are made before the group is created, so if one constructor throws,
        // no empty group is left attached to this unit.
        List<AllocationRangeBuilder> arList = Arrays.stream(inBlockRanges)
                .map(r -> new AllocationRangeBuilder(_owner, r))
                .collect(Collectors.toList());
        // Each call creates a new group, so two calls attach two separate groups.
        AllocationGroupBuilder ag = createAllocationGroup();
        for (AllocationRangeBuilder ar : arList) {
            ag.withAllocationRanges(ar);
        }
        return this;
    }

    public UfvBuilder withOutOfGauge(long inFrontCm, long inBackCm, long inLeftCm, long inRightCm, long inTopCm) {
        // Array order is front, back, left, right, top, at indices 0 through 4.
        return withPropertyUnmodifiable(OUT_OF_GAUGE_CM, new long[]{inFrontCm, inBackCm, inLeftCm, inRightCm, inTopCm});
    }

    /**   Sets an out of gauge value (in cm) on all dimensions equal to 10cm
     */
    public UfvBuilder withOutOfGauge() {
        return withOutOfGauge(10, 10, 10, 10, 10);
    }

    /**   Use as a tank with RAILS
     */
    public UfvBuilder withTankRails(TankRailTypeEnum inTankRailType) {
        // Overrides any ISO group and equipment class set earlier, for example by
        // createContainer's GP default.
        withPropertyUnmodifiable(ISO_GROUP, EquipIsoGroupEnum.TN);
        withPropertyUnmodifiable(EQUIP_CLASS, EquipClassEnum.CONTAINER);
        return withPropertyUnmodifiable(TANK_RAIL_TYPE, inTankRailType);
    }

    public UfvBuilder withHazards(ImdgClass inHazard, ImdgClass... inMoreHazards) {
        // inHazard comes first, followed by the rest in argument order. The signature requires at
        // least one hazard.
        List<ImdgClass> hazards = Arrays.asList(ObjectArrays.concat(inHazard, inMoreHazards));
        return withPropertyUnmodifiable(HAZARDS, hazards);
    }

    public UfvBuilder withGrossWeight(@NotNull Double inGrossWeight) {
        withPropertyUnmodifiable(GROSS_WEIGHT, inGrossWeight);
        return this;
    }

    /**   Gets the current position of the UnitFacilityVisit, or null if none was set
     */
    public ICoordinate getCurrentPosition() {
        // Returns null rather than throwing when no position was set.
        return findResourceOptional(CURRENT_POS).orElse(null);
    }

    /**  Convenience method to get the assigned gkey for use in a test
     */
    public Long getUfvGkey() {
        // Available only after the harness has written the unit and stored its gkey.
        return findResource(UFV_GKEY);
    }

    public String getUnitId() {
        return findResource(UNIT_ID);
    }

    /**    Once a UnitFacilityVisit has been created it has a DB identity
     *     and certain operations are not allowed
     */
    @Override
    protected <T> void onModify(TypedKey<T> inKey, T inValue) {
        // UFV_GKEY itself is exempt so that the write step can record it. After that, any other
        // key change throws.
        if (inKey != UFV_GKEY && containsKey(UFV_GKEY)) {
            throw new IllegalStateException("UnitFacilityVisit has already been written to DB, no further modifications allowed");
        }
    }

    public Set<AllocationGroupBuilder> getAllocationGroups() {
        // Read-only view: groups added later through this builder still show through it.
        return Collections.unmodifiableSet(_allocationGroupBuilders);
    }

    /**  String representation is useful for test runner display
     */
    @Override
    public String toString() {
        // Defaults let this work both before and after the unit is written.
        String unit = findResource(UNIT_ID, "<no unit id>");
        Long ufvGkey = findResource(UFV_GKEY, null);
        return "UfvBuilder{" +
                "id=" + unit +
                ", ufvGkey=" + ufvGkey +
                '}';
    }
}
