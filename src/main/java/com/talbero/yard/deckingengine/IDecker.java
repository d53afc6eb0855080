/*
 * Contract for a decker that turns one decking request into a list of chosen slots.
 */
package com.talbero.yard.deckingengine;

import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.deckingengine.model.DeckingProblemData;

import java.util.List;

public interface IDecker {
  List<ChosenSlot> executeDecking(DeckingProblemData inProblemData);
}
