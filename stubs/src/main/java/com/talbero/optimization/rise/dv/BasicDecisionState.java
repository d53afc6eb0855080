/* Stand-in for the platform's com.talbero.optimization.rise.dv.BasicDecisionState, which is not in this tree. */
package com.talbero.optimization.rise.dv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicDecisionState implements DecisionState {

    private final List<DecisionVariable> _dvs;
    private long _hash;

    protected BasicDecisionState(List<DecisionVariable> inDvs) {
        _dvs = inDvs;
    }

    public static BasicDecisionState create(DecisionVariable... inDvs) {
        return new BasicDecisionState(new ArrayList<>(Arrays.asList(inDvs)));
    }

    @Override
    public DecisionVariable get(int inIndex) {
        return _dvs.get(inIndex);
    }

    @Override
    public int size() {
        return _dvs.size();
    }

    @Override
    public long getHash() {
        return _hash;
    }

    @Override
    public void setHash(long inHash) {
        _hash = inHash;
    }

    @Override
    public DecisionState safeClone() {
        List<DecisionVariable> copies = new ArrayList<>(_dvs.size());
        for (DecisionVariable dv : _dvs) {
            copies.add(dv.safeClone());
        }
        BasicDecisionState copy = new BasicDecisionState(copies);
        copy._hash = _hash;
        return copy;
    }

    @Override
    public String toString() {
        return "DecisionState" + _dvs;
    }
}
