/* Stand-in for the platform's com.talbero.inventory.presentation.WorkInstructionViewHelper, which is not in this tree. */
package com.talbero.inventory.presentation;

public class WorkInstructionViewHelper {
}
