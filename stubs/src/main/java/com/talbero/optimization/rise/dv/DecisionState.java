/* Stand-in for the platform's com.talbero.optimization.rise.dv.DecisionState, which is not in this tree. */
package com.talbero.optimization.rise.dv;

/**
 * The decision variables of a problem, by index, with the hash a DecisionStateHasher assigned.
 */
public interface DecisionState {

    DecisionVariable get(int inIndex);

    int size();

    long getHash();

    void setHash(long inHash);

    /**
     * A state whose variables are clones of these ones.
     */
    DecisionState safeClone();
}
