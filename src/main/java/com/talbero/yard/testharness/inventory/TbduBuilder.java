package com.talbero.yard.testharness.inventory;

import com.google.common.base.Preconditions;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test Harness builder for a TBD unit.
 */
public class TbduBuilder extends BasePropertyBuilder<TbduBuilder>
    implements EquipTypeBuilder<TbduBuilder> {

    /**
     * Shared by every TbduBuilder in the JVM.
     */
    private static final AtomicInteger TBDU_COUNTER = new AtomicInteger();

    private final InventoryModel _owner;

    static final TypedKey<Long> TBDU_GKEY = TypedKey.longKey("TBDU_GKEY");
    static final TypedKey<long[]> OUT_OF_GAUGE_CM = TypedKey.create("OUT_OF_GAUGE_CM", long[].class);
    static final TypedKey<Boolean> REQUIRES_POWER = TypedKey.booleanKey("REQUIRES_POWER");

    TbduBuilder(InventoryModel inOwner) {
        // Requires a non-null owner; the package-private constructor leaves
        // InventoryModel.createTbdu and createTbduWithIsoCode as the ways to get one.
        _owner = (InventoryModel)Preconditions.checkNotNull(inOwner);
    }

    /**  Convenience method to get the assigned gkey for use in a test
     */
    public Long getTbduGkey() {
        // Only present after the model has been written.
        return findResource(TBDU_GKEY);
    }

    /**  Once a TbdUnit has been created it has a DB identity and certain operations are not allowed
     */
    @Override
    protected <T> void onModify(TypedKey<T> inKey, T inValue) {
        // The gkey itself may still be set; once it exists, any other change throws, so the
        // builder always matches the row that was written.
        if (inKey != TBDU_GKEY && containsKey(TBDU_GKEY)) {
            throw new IllegalStateException("TbdUnit has already been written to DB, no further modifications allowed");
        }
    }

    public TbduBuilder withOutOfGauge(long inFrontCm, long inBackCm, long inLeftCm, long inRightCm, long inTopCm) {
        // The array order is front, back, left, right, top; every value is in centimetres.
        return withPropertyUnmodifiable(OUT_OF_GAUGE_CM, new long[]{inFrontCm, inBackCm, inLeftCm, inRightCm, inTopCm});
    }

    /**  Sets an out of gauge value (in cm) on all dimensions equal to 10cm
     */
    public TbduBuilder withOutOfGauge() {
        return withOutOfGauge(10, 10, 10, 10, 10);
    }

    public TbduBuilder withRequiresPower(boolean inRequiresPower) {
        return withPropertyUnmodifiable(REQUIRES_POWER, inRequiresPower);
    }

    /**  String representation is useful for test runner display
     */
    @Override
    public String toString() {
        // Passes null as the default so toString works before the unit is written, printing
        // tbdGkey=null.
        Long tbdGkey = findResource(TBDU_GKEY, null);
        return "TbdBuilder{" +
                "tbdGkey=" + tbdGkey +
                '}';
    }
}
