/* Stand-in for the platform's com.talbero.optimization.rise.objective.ObjectiveScore, which is not in this tree. */
package com.talbero.optimization.rise.objective;

import java.util.Arrays;

/**
 * The evaluation of one solution: its state hash, the value of every measure (in the objective's
 * measure order), whether all constraints hold, and the aggregate score (lower is better).
 */
public class ObjectiveScore {

    private final long _hashCode;
    private final double[] _values;
    private final boolean _feasible;
    private final double _score;

    public ObjectiveScore(long inHashCode, double[] inValues, boolean inFeasible, double inScore) {
        _hashCode = inHashCode;
        _values = inValues;
        _feasible = inFeasible;
        _score = inScore;
    }

    public long getHashCode() {
        return _hashCode;
    }

    public double getValue(int inMeasureIndex) {
        return _values[inMeasureIndex];
    }

    public boolean isFeasible() {
        return _feasible;
    }

    public double getScore() {
        return _score;
    }

    @Override
    public String toString() {
        return "ObjectiveScore{hash=" + _hashCode + ", feasible=" + _feasible + ", score=" + _score + ", values=" + Arrays.toString(_values) + "}";
    }
}
