/* Stand-in for the platform's com.talbero.optimization.rise.search.counts.ImmutableSearchCounters, which is not in this tree. */
package com.talbero.optimization.rise.search.counts;

public class ImmutableSearchCounters implements SearchCounters {

    private final long _elapsedMillis;
    private final long _iterations;
    private final long _movesEvaluated;
    private final long _movesAccepted;
    private final long _newBestCount;

    public ImmutableSearchCounters(long inElapsedMillis, long inIterations, long inMovesEvaluated, long inMovesAccepted,
                                   long inNewBestCount) {
        _elapsedMillis = inElapsedMillis;
        _iterations = inIterations;
        _movesEvaluated = inMovesEvaluated;
        _movesAccepted = inMovesAccepted;
        _newBestCount = inNewBestCount;
    }

    @Override
    public long getElapsedMillis() {
        return _elapsedMillis;
    }

    @Override
    public long getIterations() {
        return _iterations;
    }

    @Override
    public long getMovesEvaluated() {
        return _movesEvaluated;
    }

    @Override
    public long getMovesAccepted() {
        return _movesAccepted;
    }

    @Override
    public long getNewBestCount() {
        return _newBestCount;
    }

    @Override
    public String toString() {
        return "SearchCounters{elapsedMillis=" + _elapsedMillis + ", iterations=" + _iterations + ", movesEvaluated="
                + _movesEvaluated + ", movesAccepted=" + _movesAccepted + ", newBest=" + _newBestCount + "}";
    }
}
