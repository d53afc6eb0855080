/* Stand-in for the platform's com.talbero.optimization.rise.search.counts.NeverStopCondition, which is not in this tree. */
package com.talbero.optimization.rise.search.counts;

/**
 * Never stops a search; it runs until the neighbourhood strategy runs out of neighbourhoods.
 */
public class NeverStopCondition implements StopCondition {

    @Override
    public boolean isStopped(SearchCounters inCounters) {
        return false;
    }
}
