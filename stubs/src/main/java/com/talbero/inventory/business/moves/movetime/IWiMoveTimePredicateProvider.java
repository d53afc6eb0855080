/* Stand-in for the platform's com.talbero.inventory.business.moves.movetime.IWiMoveTimePredicateProvider, which is not in this tree. */
package com.talbero.inventory.business.moves.movetime;

public interface IWiMoveTimePredicateProvider {
}
