/* Stand-in for the platform's com.talbero.inventory.business.moves.movetime.IWiMoveTimeProvider, which is not in this tree. */
package com.talbero.inventory.business.moves.movetime;

public interface IWiMoveTimeProvider {
}
