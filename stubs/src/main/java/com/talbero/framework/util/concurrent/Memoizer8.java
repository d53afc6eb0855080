/* Stand-in for the platform's com.talbero.framework.util.concurrent.Memoizer8, which is not in this tree. */
package com.talbero.framework.util.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Remembers the results of a function: each argument is computed once (null results are not remembered). */
public class Memoizer8 {
    private Memoizer8() {
    }

    public static <T, R> Function<T, R> memoize(Function<T, R> inFunction) {
        Map<T, R> results = new ConcurrentHashMap<>();
        return inArgument -> {
            R result = results.get(inArgument);
            if (result == null) {
                // computed outside the map, so a function that memoizes in turn does not work inside the map's lock
                result = inFunction.apply(inArgument);
                if (result != null) {
                    R raced = results.putIfAbsent(inArgument, result);
                    result = raced != null ? raced : result;
                }
            }
            return result;
        };
    }
}
