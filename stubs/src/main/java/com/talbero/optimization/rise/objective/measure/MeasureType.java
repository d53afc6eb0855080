/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.MeasureType, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

import java.util.function.DoubleFunction;

/**
 * How the double a measure evaluates to reads as a field value of type T.
 */
public final class MeasureType<T> {

    public static final MeasureType<Double> DOUBLE = new MeasureType<>("DOUBLE", v -> v);
    /** 0 is false, anything else true. */
    public static final MeasureType<Boolean> BOOLEAN = new MeasureType<>("BOOLEAN", v -> v != 0.0);

    private final String _name;
    private final DoubleFunction<T> _converter;

    private MeasureType(String inName, DoubleFunction<T> inConverter) {
        _name = inName;
        _converter = inConverter;
    }

    public T toFieldValue(double inValue) {
        return _converter.apply(inValue);
    }

    @Override
    public String toString() {
        return _name;
    }
}
