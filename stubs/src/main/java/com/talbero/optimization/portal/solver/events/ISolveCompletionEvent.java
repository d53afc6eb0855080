/* Stand-in for the platform's com.talbero.optimization.portal.solver.events.ISolveCompletionEvent, which is not in this tree. */
package com.talbero.optimization.portal.solver.events;

/**
 * The result a solve strategy produces; each problem type has its own kind.
 */
public interface ISolveCompletionEvent {
}
