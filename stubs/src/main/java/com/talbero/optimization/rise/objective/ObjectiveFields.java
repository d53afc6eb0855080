/* Stand-in for the platform's com.talbero.optimization.rise.objective.ObjectiveFields, which is not in this tree. */
package com.talbero.optimization.rise.objective;

public class ObjectiveFields<T> {
}
