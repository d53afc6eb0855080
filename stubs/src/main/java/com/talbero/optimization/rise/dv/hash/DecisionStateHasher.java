/* Stand-in for the platform's com.talbero.optimization.rise.dv.hash.DecisionStateHasher, which is not in this tree. */
package com.talbero.optimization.rise.dv.hash;

public class DecisionStateHasher {
}
