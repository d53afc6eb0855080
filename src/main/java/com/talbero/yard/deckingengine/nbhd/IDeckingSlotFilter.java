/*
 * Predicate over decking slots; DeckingSlotsNbhd builds moves only for slots that pass it.
 */
package com.talbero.yard.deckingengine.nbhd;

import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.util.function.Predicate;

/**
 * Custom filter interface
 */
public interface IDeckingSlotFilter extends Predicate<IDeckingSlot> {
    
    @Override
    public boolean test(IDeckingSlot inSlot);

}
