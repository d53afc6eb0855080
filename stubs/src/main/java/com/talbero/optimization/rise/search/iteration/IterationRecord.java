/* Stand-in for the platform's com.talbero.optimization.rise.search.iteration.IterationRecord, which is not in this tree. */
package com.talbero.optimization.rise.search.iteration;

public class IterationRecord {
}
