/* Stand-in for the platform's com.talbero.optimization.rise.search.iteration.EveryIterationLogger, which is not in this tree. */
package com.talbero.optimization.rise.search.iteration;

import org.apache.log4j.Logger;

/**
 * Logs (debug) every n-th iteration.
 */
public class EveryIterationLogger {
    private static final Logger LOGGER = Logger.getLogger(EveryIterationLogger.class);

    private final int _interval;

    public EveryIterationLogger(int inInterval) {
        _interval = Math.max(1, inInterval);
    }

    public void afterIteration(IterationRecord inRecord) {
        if (inRecord.getIterationNumber() % _interval == 0 && LOGGER.isDebugEnabled()) {
            LOGGER.debug("Iteration " + inRecord.getIterationNumber() + " in " + inRecord.getNbhdName() + ": accepted "
                    + inRecord.getAcceptedScore() + ", best " + inRecord.getBestScore());
        }
    }
}
