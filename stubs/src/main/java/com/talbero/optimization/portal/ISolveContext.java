/* Stand-in for the platform's com.talbero.optimization.portal.ISolveContext, which is not in this tree. */
package com.talbero.optimization.portal;

public interface ISolveContext {
}
