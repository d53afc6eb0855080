/* Stand-in for the platform's com.talbero.framework.business.atoms.LengthUnitEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.MeasurementUnit;

/** Units of length (base unit: metre) as atoms. */
public class LengthUnitEnum extends AtomizedEnum implements MeasurementUnit {
    public static final LengthUnitEnum CENTIMETERS = new LengthUnitEnum("CENTIMETERS", 0.01);
    public static final LengthUnitEnum FEET = new LengthUnitEnum("FEET", 0.3048);
    public static final LengthUnitEnum MILLIMETERS = new LengthUnitEnum("MILLIMETERS", 0.001);

    private final double _baseUnitsPerUnit;

    protected LengthUnitEnum(String inKey, double inBaseUnitsPerUnit) {
        super(inKey, "atom.LengthUnitEnum." + inKey + ".description", "atom.LengthUnitEnum." + inKey + ".code", "", "", "");
        _baseUnitsPerUnit = inBaseUnitsPerUnit;
    }

    @Override
    public double getBaseUnitsPerUnit() {
        return _baseUnitsPerUnit;
    }
}
