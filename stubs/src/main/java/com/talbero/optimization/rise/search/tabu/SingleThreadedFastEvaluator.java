/* Stand-in for the platform's com.talbero.optimization.rise.search.tabu.SingleThreadedFastEvaluator, which is not in this tree. */
package com.talbero.optimization.rise.search.tabu;

/**
 * Like the full archive evaluator, but only the accepted move's solution is kept and archived.
 */
public class SingleThreadedFastEvaluator extends SingleThreadedFullArchiveEvaluator {

    @Override
    protected boolean archivesCandidates() {
        return false;
    }
}
