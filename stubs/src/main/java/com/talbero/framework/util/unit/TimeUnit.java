/* Stand-in for the platform's com.talbero.framework.util.unit.TimeUnit, which is not in this tree. */
package com.talbero.framework.util.unit;

/** Units of time (base unit: second). */
public final class TimeUnit implements MeasurementUnit {
    public static final TimeUnit SECONDS = new TimeUnit("s", 1.0);
    public static final TimeUnit MINUTES = new TimeUnit("min", 60.0);

    private final String _symbol;
    private final double _seconds;

    private TimeUnit(String inSymbol, double inSeconds) {
        _symbol = inSymbol;
        _seconds = inSeconds;
    }

    @Override
    public double getBaseUnitsPerUnit() {
        return _seconds;
    }

    @Override
    public String toString() {
        return _symbol;
    }
}
