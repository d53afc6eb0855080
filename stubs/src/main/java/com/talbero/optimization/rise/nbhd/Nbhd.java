/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.Nbhd, which is not in this tree. */
package com.talbero.optimization.rise.nbhd;

import com.talbero.optimization.rise.soln.Solution;

import java.util.Collection;

/**
 * A neighbourhood: the moves the search may try from a solution.
 */
public interface Nbhd {

    String getNbhdName();

    /**
     * True when the neighbourhood has at least one move for the solution.
     */
    boolean isProductive(Solution inSolution);

    Collection<? extends Move> generateMoves(Solution inSolution);
}
