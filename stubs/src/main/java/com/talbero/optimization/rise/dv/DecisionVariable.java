/* Stand-in for the platform's com.talbero.optimization.rise.dv.DecisionVariable, which is not in this tree. */
package com.talbero.optimization.rise.dv;

import com.talbero.optimization.rise.dv.hash.DecisionStateHasher;

/**
 * One decision of a problem; its current value is whatever the implementation holds.
 */
public interface DecisionVariable {

    void writeToHasher(DecisionStateHasher inHasher);

    void checkState();

    void copyValueOf(DecisionVariable inDv);

    DecisionVariable safeClone();

    boolean deepEquals(DecisionVariable inDv);
}
