/* Stand-in for the platform's com.talbero.optimization.portal.BaseSolveContext, which is not in this tree. */
package com.talbero.optimization.portal;

public class BaseSolveContext {
}
