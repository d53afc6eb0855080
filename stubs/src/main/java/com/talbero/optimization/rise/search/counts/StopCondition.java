/* Stand-in for the platform's com.talbero.optimization.rise.search.counts.StopCondition, which is not in this tree. */
package com.talbero.optimization.rise.search.counts;

/**
 * Decides from the counters whether a search must stop before its next iteration.
 */
public interface StopCondition {

    boolean isStopped(SearchCounters inCounters);
}
