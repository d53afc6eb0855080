/* Stand-in for the platform's com.talbero.optimization.rise.objective.measure.MultiplyScaling, which is not in this tree. */
package com.talbero.optimization.rise.objective.measure;

public class MultiplyScaling {
}
