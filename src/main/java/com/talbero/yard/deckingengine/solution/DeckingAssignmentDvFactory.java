/*
 * Produces fresh decision variables for one container, each starting unassigned. The index and the
 * container's string form are handed to the superclass constructor.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.optimization.rise.dv.AbstractDecisionVariableFactory;
import com.talbero.optimization.rise.dv.DecisionVariable;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

/**
 * creates decision variables which capture linkages between Containers and DeckingSlots
 */

public class DeckingAssignmentDvFactory extends AbstractDecisionVariableFactory {

    private final IDeckingContainer _containerToDeck;

    public DeckingAssignmentDvFactory(int inDvIndex, IDeckingContainer inContainerToDeck) {
        super(inContainerToDeck.toString(), inDvIndex);
        _containerToDeck = inContainerToDeck;
    }

    /**
     * Each call returns a new variable, so callers never share slot state.
     */
    public DecisionVariable createDv() {
        return new DeckingAssignmentDv(_containerToDeck);
    }

}
