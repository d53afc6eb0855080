/* Stand-in for the platform's com.talbero.optimization.rise.search.counts.NeverStopCondition, which is not in this tree. */
package com.talbero.optimization.rise.search.counts;

public class NeverStopCondition {
}
