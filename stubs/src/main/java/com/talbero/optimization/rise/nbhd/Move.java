/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.Move, which is not in this tree. */
package com.talbero.optimization.rise.nbhd;

import com.talbero.optimization.rise.dv.DecisionState;

/**
 * A change to a decision state that can be taken back.
 */
public interface Move {

    void executeMove(DecisionState inState);

    void undoMove(DecisionState inState);
}
