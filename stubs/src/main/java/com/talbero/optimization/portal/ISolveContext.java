/* Stand-in for the platform's com.talbero.optimization.portal.ISolveContext, which is not in this tree. */
package com.talbero.optimization.portal;

/**
 * The named inputs a caller hands to a problem solver.
 */
public interface ISolveContext {

    Object getProperty(String inName);
}
