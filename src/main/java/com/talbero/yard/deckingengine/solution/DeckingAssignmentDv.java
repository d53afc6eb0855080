/*
 * Records which slot, if any, one container is placed in during the search; the container is fixed
 * at construction and only the slot changes. A null slot means unassigned, which is the state the
 * one-argument constructor leaves.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.optimization.rise.dv.DecisionVariable;
import com.talbero.optimization.rise.dv.hash.DecisionStateHasher;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decision variable linking a container to its assigned decking slot.
 */

public class DeckingAssignmentDv implements DecisionVariable {

    private final IDeckingContainer _container;
    private IDeckingSlot _slot;

    public DeckingAssignmentDv(IDeckingContainer inContainer) {
        _container = inContainer;
    }

    public DeckingAssignmentDv(IDeckingContainer inContainer, IDeckingSlot inSlot) {
        _container = inContainer;
        _slot = inSlot;
    }

    public void assignSlot(@NotNull IDeckingSlot inDeckingSlot) {
        _slot = inDeckingSlot;
    }

    public void unassignSlot() {
        _slot = null;
    }

    public boolean isAssigned() {
        return _slot != null;
    }

    public IDeckingContainer getContainer() {
        return _container;
    }

    @Nullable
    public IDeckingSlot getAssignedSlot() {
        return _slot;
    }

    public void writeToHasher(DecisionStateHasher inHasher) {
        // Only the slot's identity feeds the hash, so two states differ here only when they point
        // at different slot objects; an unassigned slot hashes as zero.
        inHasher.writeInt(System.identityHashCode(_slot));
    }

    public void checkState() {
    }

    @Override
    public void copyValueOf(DecisionVariable inDv) {
        // Copies only the slot and expects the argument to be another DeckingAssignmentDv; any
        // other type fails on the cast.
        _slot = ((DeckingAssignmentDv) inDv)._slot;
    }

    @Override
    public DecisionVariable safeClone() {
        return new DeckingAssignmentDv(_container, _slot);
    }

    @Override
    public boolean deepEquals(DecisionVariable inDv) {
        DeckingAssignmentDv other = (DeckingAssignmentDv) inDv;
        // Both fields are compared by reference, not by equals.
        return (_container == other._container) && (_slot == other._slot);
    }
}
