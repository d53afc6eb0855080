/* Stand-in for the platform's com.talbero.optimization.rise.objective.Objective, which is not in this tree. */
package com.talbero.optimization.rise.objective;

public class Objective {
}
