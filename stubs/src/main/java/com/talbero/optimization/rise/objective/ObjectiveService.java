/* Stand-in for the platform's com.talbero.optimization.rise.objective.ObjectiveService, which is not in this tree. */
package com.talbero.optimization.rise.objective;

public class ObjectiveService {
}
