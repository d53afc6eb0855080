/* Stand-in for the platform's com.talbero.optimization.rise.dv.AbstractDecisionVariableFactory, which is not in this tree. */
package com.talbero.optimization.rise.dv;

public class AbstractDecisionVariableFactory {
}
