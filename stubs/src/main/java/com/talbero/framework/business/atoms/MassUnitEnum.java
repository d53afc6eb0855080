/* Stand-in for the platform's com.talbero.framework.business.atoms.MassUnitEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.MeasurementUnit;

/** Units of mass (base unit: kilogram) as atoms. */
public class MassUnitEnum extends AtomizedEnum implements MeasurementUnit {
    public static final MassUnitEnum KILOGRAMS = new MassUnitEnum("KILOGRAMS", 1.0);
    public static final MassUnitEnum TONNES = new MassUnitEnum("TONNES", 1000.0);

    private final double _baseUnitsPerUnit;

    protected MassUnitEnum(String inKey, double inBaseUnitsPerUnit) {
        super(inKey, "atom.MassUnitEnum." + inKey + ".description", "atom.MassUnitEnum." + inKey + ".code", "", "", "");
        _baseUnitsPerUnit = inBaseUnitsPerUnit;
    }

    @Override
    public double getBaseUnitsPerUnit() {
        return _baseUnitsPerUnit;
    }
}
