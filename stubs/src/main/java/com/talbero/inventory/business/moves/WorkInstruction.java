/* Stand-in for the platform's com.talbero.inventory.business.moves.WorkInstruction, which is not in this tree. */
package com.talbero.inventory.business.moves;

public class WorkInstruction {
}
