/* Stand-in for the platform's com.talbero.optimization.rise.objective.BasicObjectiveBuilder, which is not in this tree. */
package com.talbero.optimization.rise.objective;

public class BasicObjectiveBuilder {
}
