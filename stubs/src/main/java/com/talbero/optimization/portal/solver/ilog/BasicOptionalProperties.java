/* Stand-in for the platform's com.talbero.optimization.portal.solver.ilog.BasicOptionalProperties, which is not in this tree. */
package com.talbero.optimization.portal.solver.ilog;

public class BasicOptionalProperties {
}
