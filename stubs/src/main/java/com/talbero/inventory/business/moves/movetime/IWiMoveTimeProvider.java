/* Stand-in for the platform's com.talbero.inventory.business.moves.movetime.IWiMoveTimeProvider, which is not in this tree. */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.Date;

/**
 * Tells when a work instruction is expected to be moved (bean "wiMoveTimeProvider").
 */
public interface IWiMoveTimeProvider {

    Date getWiMoveTime(WorkInstruction inWi);
}
