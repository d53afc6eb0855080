/* Stand-in for the platform's com.talbero.util.concurrent.NamedThreadFactory, which is not in this tree. */
package com.talbero.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named "prefix-1", "prefix-2", ...
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String _prefix;
    private final AtomicInteger _count = new AtomicInteger();

    public NamedThreadFactory(String inPrefix) {
        _prefix = inPrefix;
    }

    @Override
    public Thread newThread(Runnable inRunnable) {
        return new Thread(inRunnable, _prefix + "-" + _count.incrementAndGet());
    }
}
