/* Stand-in for the platform's com.talbero.framework.util.Predicates, which is not in this tree. */
package com.talbero.framework.util;

import java.util.function.Predicate;

/** Helpers for java.util.function predicates. */
public class Predicates {
    private Predicates() {
    }

    public static <T> Predicate<T> not(Predicate<T> inPredicate) {
        return inPredicate.negate();
    }
}
