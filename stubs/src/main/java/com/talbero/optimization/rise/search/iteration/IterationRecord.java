/* Stand-in for the platform's com.talbero.optimization.rise.search.iteration.IterationRecord, which is not in this tree. */
package com.talbero.optimization.rise.search.iteration;

import com.talbero.optimization.rise.objective.ObjectiveScore;

/**
 * What happened in one search iteration.
 */
public class IterationRecord {

    private final int _iterationNumber;
    private final String _nbhdName;
    private final ObjectiveScore _acceptedScore;
    private final ObjectiveScore _bestScore;
    private final boolean _newBest;

    public IterationRecord(int inIterationNumber, String inNbhdName, ObjectiveScore inAcceptedScore,
                           ObjectiveScore inBestScore, boolean inNewBest) {
        _iterationNumber = inIterationNumber;
        _nbhdName = inNbhdName;
        _acceptedScore = inAcceptedScore;
        _bestScore = inBestScore;
        _newBest = inNewBest;
    }

    public int getIterationNumber() {
        return _iterationNumber;
    }

    public String getNbhdName() {
        return _nbhdName;
    }

    /**
     * Score of the solution the search moved to (or stayed at when no move was possible).
     */
    public ObjectiveScore getAcceptedScore() {
        return _acceptedScore;
    }

    public ObjectiveScore getBestScore() {
        return _bestScore;
    }

    public boolean isNewBest() {
        return _newBest;
    }
}
