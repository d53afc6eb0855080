/* Stand-in for the platform's com.talbero.inventory.business.moves.MoveTimeTestUtils, which is not in this tree. */
package com.talbero.inventory.business.moves;

public class MoveTimeTestUtils {
}
