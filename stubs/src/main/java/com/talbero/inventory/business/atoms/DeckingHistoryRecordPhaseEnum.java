/* Stand-in for the platform's com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

public class DeckingHistoryRecordPhaseEnum {
}
