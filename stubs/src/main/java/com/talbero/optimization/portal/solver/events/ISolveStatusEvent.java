/* Stand-in for the platform's com.talbero.optimization.portal.solver.events.ISolveStatusEvent, which is not in this tree. */
package com.talbero.optimization.portal.solver.events;

import com.talbero.framework.util.message.MessageCollector;

/**
 * How a solve ended: successfully with the strategy's completion event, or failed with messages.
 */
public interface ISolveStatusEvent {

    boolean isSuccess();

    boolean isFailure();

    /**
     * Null when the solve failed.
     */
    ISolveCompletionEvent getCompletionEvent();

    MessageCollector getMessages();
}
