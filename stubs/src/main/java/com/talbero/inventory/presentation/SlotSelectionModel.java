/* Stand-in for the platform's com.talbero.inventory.presentation.SlotSelectionModel, which is not in this tree. */
package com.talbero.inventory.presentation;

public class SlotSelectionModel {
}
