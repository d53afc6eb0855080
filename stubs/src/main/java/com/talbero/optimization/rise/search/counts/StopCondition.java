/* Stand-in for the platform's com.talbero.optimization.rise.search.counts.StopCondition, which is not in this tree. */
package com.talbero.optimization.rise.search.counts;

public class StopCondition {
}
