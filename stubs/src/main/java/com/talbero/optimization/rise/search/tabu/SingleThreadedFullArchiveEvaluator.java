/* Stand-in for the platform's com.talbero.optimization.rise.search.tabu.SingleThreadedFullArchiveEvaluator, which is not in this tree. */
package com.talbero.optimization.rise.search.tabu;

import com.talbero.optimization.rise.nbhd.Move;
import com.talbero.optimization.rise.objective.Objective;
import com.talbero.optimization.rise.objective.ObjectiveScore;
import com.talbero.optimization.rise.soln.ResultsBuilder;
import com.talbero.optimization.rise.soln.SolutionService;

import java.util.Collection;
import java.util.Set;
import java.util.function.ToLongFunction;

/**
 * Evaluates the moves of a neighbourhood one after another on the results builder and returns the
 * best move not leading to a tabu state. Every candidate it scores is kept as a solution and archived
 * in the objective, so the objective's top scores cover all candidates tried.
 */
public class SingleThreadedFullArchiveEvaluator {

    protected boolean archivesCandidates() {
        return true;
    }

    /**
     * @return the best move and its score, or null when no admissible move exists
     */
    public Evaluated evaluate(Collection<? extends Move> inMoves, ResultsBuilder inBuilder, Objective inObjective,
                              SolutionService inSolnService, ToLongFunction<ResultsBuilder> inHashFunction, Set<Long> inTabu) {
        Evaluated best = null;
        for (Move move : inMoves) {
            inBuilder.update(move);
            long hash = inHashFunction.applyAsLong(inBuilder);
            if (!inTabu.contains(hash)) {
                ObjectiveScore score = inObjective.evaluate(inBuilder, hash);
                if (archivesCandidates()) {
                    inBuilder.getDecisionState().setHash(hash);
                    inSolnService.buildAndAdd(inBuilder.getDecisionState().safeClone());
                    inObjective.add(score);
                }
                if (best == null || inObjective.compare(score, best._score) < 0) {
                    best = new Evaluated(move, score);
                }
            }
            inBuilder.rollback(move);
        }
        return best;
    }

    public static final class Evaluated {
        private final Move _move;
        private final ObjectiveScore _score;

        Evaluated(Move inMove, ObjectiveScore inScore) {
            _move = inMove;
            _score = inScore;
        }

        public Move getMove() {
            return _move;
        }

        public ObjectiveScore getScore() {
            return _score;
        }
    }
}
