/* Stand-in for the platform's com.talbero.framework.util.DoubleValue, which is not in this tree. */
package com.talbero.framework.util;

import java.io.Serializable;
import java.util.Objects;

/** A pair of values. */
public class DoubleValue<T, U> implements Serializable {
    private final T _first;
    private final U _second;

    public DoubleValue(T inFirst, U inSecond) {
        _first = inFirst;
        _second = inSecond;
    }

    public T getFirst() {
        return _first;
    }

    public U getSecond() {
        return _second;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof DoubleValue && Objects.equals(_first, ((DoubleValue<?, ?>) inOther)._first)
                && Objects.equals(_second, ((DoubleValue<?, ?>) inOther)._second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_first, _second);
    }

    @Override
    public String toString() {
        return "(" + _first + ", " + _second + ")";
    }
}
