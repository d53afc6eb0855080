/* Stand-in for the platform's com.talbero.framework.portal.Gullectors, which is not in this tree. */
package com.talbero.framework.portal;

import com.google.common.collect.ImmutableList;

import java.util.stream.Collector;

/** Stream collectors into Guava collections. */
public class Gullectors {
    private Gullectors() {
    }

    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return ImmutableList.toImmutableList();
    }
}
