/* Stand-in for the platform's com.talbero.optimization.rise.search.iteration.NewHighScoreLogger, which is not in this tree. */
package com.talbero.optimization.rise.search.iteration;

import org.apache.log4j.Logger;

/**
 * Logs (debug) every iteration that found a new best score.
 */
public class NewHighScoreLogger {
    private static final Logger LOGGER = Logger.getLogger(NewHighScoreLogger.class);

    public void afterIteration(IterationRecord inRecord) {
        if (inRecord.isNewBest() && LOGGER.isDebugEnabled()) {
            LOGGER.debug("New best at iteration " + inRecord.getIterationNumber() + " in " + inRecord.getNbhdName() + ": " + inRecord.getBestScore());
        }
    }
}
