/*
 * Supplies a base decking penalty handler that also acts as a Measure, whose evaluate gives every
 * solution a score of zero.
 */
package com.talbero.external.yard;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.soln.Solution;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDeckingPenaltyHandler extends AbstractExtensionCallback implements EDeckingPenaltyHandler, Measure  {

    public double evaluate(@NotNull Solution inSolution) {
        // The long literal 0l widens to the double 0.0.
        return 0l;
    }
}
