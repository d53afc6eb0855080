/* Stand-in for the platform's com.talbero.framework.util.unit.LengthUnit, which is not in this tree. */
package com.talbero.framework.util.unit;

/** Units of length (base unit: metre). */
public final class LengthUnit implements MeasurementUnit {
    public static final LengthUnit METERS = new LengthUnit("m", 1.0);
    public static final LengthUnit CENTIMETERS = new LengthUnit("cm", 0.01);
    public static final LengthUnit MILLIMETERS = new LengthUnit("mm", 0.001);
    public static final LengthUnit INCHES = new LengthUnit("in", 0.0254);

    private final String _symbol;
    private final double _metres;

    private LengthUnit(String inSymbol, double inMetres) {
        _symbol = inSymbol;
        _metres = inMetres;
    }

    @Override
    public double getBaseUnitsPerUnit() {
        return _metres;
    }

    @Override
    public String toString() {
        return _symbol;
    }
}
