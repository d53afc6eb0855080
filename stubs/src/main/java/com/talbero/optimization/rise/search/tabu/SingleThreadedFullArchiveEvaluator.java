/* Stand-in for the platform's com.talbero.optimization.rise.search.tabu.SingleThreadedFullArchiveEvaluator, which is not in this tree. */
package com.talbero.optimization.rise.search.tabu;

public class SingleThreadedFullArchiveEvaluator {
}
