/* Stand-in for the platform's com.talbero.inventory.business.moves.DeckingHistory, which is not in this tree. */
package com.talbero.inventory.business.moves;

public class DeckingHistory {
}
