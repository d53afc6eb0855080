/* Stand-in for the platform's com.talbero.optimization.rise.dv.hash.DecisionStateHasher, which is not in this tree. */
package com.talbero.optimization.rise.dv.hash;

import com.talbero.optimization.rise.dv.DecisionState;

/**
 * Hashes a decision state from the values its variables write; equal values give equal hashes.
 */
public class DecisionStateHasher {

    private long _hash;

    public void writeInt(int inValue) {
        _hash = _hash * 1_000_003L + inValue;
    }

    public long computeHash(DecisionState inState) {
        _hash = 17L;
        for (int i = 0; i < inState.size(); i++) {
            writeInt(i);
            inState.get(i).writeToHasher(this);
        }
        return _hash;
    }

    public void assignHash(DecisionState inState) {
        inState.setHash(computeHash(inState));
    }
}
