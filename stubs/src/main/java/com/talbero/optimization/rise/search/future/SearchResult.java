/* Stand-in for the platform's com.talbero.optimization.rise.search.future.SearchResult, which is not in this tree. */
package com.talbero.optimization.rise.search.future;

import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.soln.Solution;

/**
 * Outcome of a search: the best score found and its solution (both null when nothing was scored).
 */
public interface SearchResult {

    ObjectiveScore getBestScore();

    Solution getBestSolution();
}
