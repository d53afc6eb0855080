/* Stand-in for the platform's com.talbero.optimization.rise.search.future.BasicSearchResult, which is not in this tree. */
package com.talbero.optimization.rise.search.future;

import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.search.counts.SearchCounters;
import com.talbero.optimization.rise.search.counts.StopCondition;
import com.talbero.optimization.rise.soln.Solution;

public class BasicSearchResult implements SearchResult {

    private final StopCondition _stopCondition;
    private final SearchCounters _counters;
    private final ObjectiveScore _bestScore;
    private final Solution _bestSolution;

    public BasicSearchResult(StopCondition inStopCondition, SearchCounters inCounters, ObjectiveScore inBestScore,
                             Solution inBestSolution) {
        _stopCondition = inStopCondition;
        _counters = inCounters;
        _bestScore = inBestScore;
        _bestSolution = inBestSolution;
    }

    @Override
    public ObjectiveScore getBestScore() {
        return _bestScore;
    }

    @Override
    public Solution getBestSolution() {
        return _bestSolution;
    }

    @Override
    public String toString() {
        return "SearchResult{best=" + _bestScore + ", " + _counters + ", stop=" + _stopCondition.getClass().getSimpleName() + "}";
    }
}
