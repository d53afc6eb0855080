/* Stand-in for the platform's com.talbero.framework.portal.Tuple, which is not in this tree. */
package com.talbero.framework.portal;

import java.io.Serializable;
import java.util.Objects;

/** An immutable pair; equal when both members are. */
public final class Tuple<A, B> implements Serializable {
    private final A _first;
    private final B _second;

    private Tuple(A inFirst, B inSecond) {
        _first = inFirst;
        _second = inSecond;
    }

    public static <A, B> Tuple<A, B> create(A inFirst, B inSecond) {
        return new Tuple<>(inFirst, inSecond);
    }

    public A getFirst() {
        return _first;
    }

    public B getSecond() {
        return _second;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof Tuple && Objects.equals(_first, ((Tuple<?, ?>) inOther)._first)
                && Objects.equals(_second, ((Tuple<?, ?>) inOther)._second);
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
