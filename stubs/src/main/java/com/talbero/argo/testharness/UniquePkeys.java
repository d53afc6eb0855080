/* Stand-in for the platform's com.talbero.argo.testharness.UniquePkeys, which is not in this tree. */
package com.talbero.argo.testharness;

import java.util.concurrent.atomic.AtomicLong;

/** Primary keys for entities that tests create with an explicit key: unique within the run, far above store gkeys. */
public final class UniquePkeys {
    private static final AtomicLong NEXT = new AtomicLong(9_000_000_000L);

    private UniquePkeys() {
    }

    public static long next() {
        return NEXT.incrementAndGet();
    }
}
