/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.AbstractMeasure, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

import com.talbero.framework.util.typedkey.TypedKey;

public abstract class AbstractMeasure implements Measure {

    private final TypedKey<?> _key;
    private final MeasureType<?> _measureType;

    protected <T> AbstractMeasure(TypedKey<T> inKey, MeasureType<T> inMeasureType) {
        _key = inKey;
        _measureType = inMeasureType;
    }

    @Override
    public TypedKey getKey() {
        return _key;
    }

    @Override
    public MeasureType getMeasureType() {
        return _measureType;
    }

    /**
     * Name shown in explanations; the key's name unless a subclass says otherwise.
     */
    public String getDisplayName() {
        return _key.getName();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + _key.getName() + ")";
    }
}
