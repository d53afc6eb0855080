/* Stand-in for the platform's com.talbero.optimization.rise.objective.Objective, which is not in this tree. */
package com.talbero.optimization.rise.objective;

import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.objective.multi.ScaledSumEvaluator;
import com.talbero.optimization.rise.soln.Solution;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores solutions and keeps an archive of the scores added, one per decision state hash,
 * ranked by the outcome preference (best first).
 */
public class Objective {

    private final String _name;
    private final ScaledSumEvaluator _evaluator;
    private final ObjectiveFields<ObjectiveScore> _fields;
    private final Comparator<ObjectiveScore> _preference;
    private final Map<Long, ObjectiveScore> _archive = new LinkedHashMap<>();

    Objective(String inName, ScaledSumEvaluator inEvaluator, ObjectiveFields<ObjectiveScore> inFields,
              Comparator<ObjectiveScore> inPreference) {
        _name = inName;
        _evaluator = inEvaluator;
        _fields = inFields;
        _preference = inPreference;
    }

    public String getName() {
        return _name;
    }

    public List<Measure> getMeasures() {
        return _evaluator.getParts().getMeasures();
    }

    public ObjectiveFields<ObjectiveScore> getFields() {
        return _fields;
    }

    /**
     * Scores the solution under the given state hash without archiving it.
     */
    public ObjectiveScore evaluate(Solution inSolution, long inHashCode) {
        return _evaluator.evaluate(inSolution, inHashCode);
    }

    /**
     * Scores the solution under its decision state's hash and archives the score.
     */
    public ObjectiveScore evaluateAndAdd(Solution inSolution) {
        ObjectiveScore score = evaluate(inSolution, inSolution.getDecisionState().getHash());
        add(score);
        return score;
    }

    public void add(ObjectiveScore inScore) {
        _archive.put(inScore.getHashCode(), inScore);
    }

    /**
     * Negative when the first score is preferred.
     */
    public int compare(ObjectiveScore inOne, ObjectiveScore inTwo) {
        return _preference.compare(inOne, inTwo);
    }

    /**
     * The best archived score, or null when nothing was added.
     */
    public ObjectiveScore getTopScore() {
        List<ObjectiveScore> top = getTopScores(1);
        return top.isEmpty() ? null : top.get(0);
    }

    /**
     * Up to the given number of archived scores, best first; equally ranked scores keep the order they were added in.
     */
    public List<ObjectiveScore> getTopScores(int inCount) {
        List<ObjectiveScore> sorted = new ArrayList<>(_archive.values());
        sorted.sort(_preference);
        return new ArrayList<>(sorted.subList(0, Math.min(Math.max(inCount, 0), sorted.size())));
    }

    public int size() {
        return _archive.size();
    }
}
