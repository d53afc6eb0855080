/*
 * Assigns one decking slot to the decision variable at a fixed index of a DecisionState, and can
 * reverse that change. executeMove saves the variable's previous slot before overwriting it, and
 * undoMove reads that saved slot, so undo only makes sense after execute on the same state.
 */
package com.talbero.yard.deckingengine.nbhd;

import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.nbhd.Move;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

public class DeckingAssignmentMove implements Move {
    public final int _dvIndex;
    public final IDeckingSlot _deckingSlot;
    /**
     * Null until executeMove runs, and also null when the variable had no slot; in both cases
     * undoMove unassigns instead of assigning.
     */
    IDeckingSlot _priorSlot;

    public DeckingAssignmentMove(int inDvIndex, IDeckingSlot inDeckingSlot) {
        _dvIndex = inDvIndex;
        _deckingSlot = inDeckingSlot;
        _priorSlot = null;
    }

    @Override
    public void executeMove(DecisionState inState) {
        DeckingAssignmentDv deckingAssignmentDv = (DeckingAssignmentDv) inState.get(_dvIndex);
        _priorSlot = deckingAssignmentDv.getAssignedSlot();
        deckingAssignmentDv.assignSlot(_deckingSlot);
    }

    @Override
    public void undoMove(DecisionState inState) {
        DeckingAssignmentDv deckingAssignmentDv = (DeckingAssignmentDv) inState.get(_dvIndex);
        if (_priorSlot == null) {
            deckingAssignmentDv.unassignSlot();
        } else {
            deckingAssignmentDv.assignSlot(_priorSlot);
        }
    }

    public int getDvIndex() {
        return _dvIndex;
    }

    @Override
    public String toString() {
        return "DeckingAssignmentMove{" +
                "_dvIndex=" + _dvIndex +
                ", _deckingSlot=" + _deckingSlot +
                '}';
    }
}
