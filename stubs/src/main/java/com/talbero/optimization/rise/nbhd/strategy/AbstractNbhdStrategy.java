/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.strategy.AbstractNbhdStrategy, which is not in this tree. */
package com.talbero.optimization.rise.nbhd.strategy;

public class AbstractNbhdStrategy {
}
