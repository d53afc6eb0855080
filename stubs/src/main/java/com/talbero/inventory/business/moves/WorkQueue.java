/* Stand-in for the platform's com.talbero.inventory.business.moves.WorkQueue, which is not in this tree. */
package com.talbero.inventory.business.moves;

public class WorkQueue {
}
