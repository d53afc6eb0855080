/* Stand-in for the platform's com.talbero.optimization.rise.search.counts.SearchCounters, which is not in this tree. */
package com.talbero.optimization.rise.search.counts;

/**
 * Progress counts of a search.
 */
public interface SearchCounters {

    long getElapsedMillis();

    long getIterations();

    long getMovesEvaluated();

    long getMovesAccepted();

    long getNewBestCount();
}
