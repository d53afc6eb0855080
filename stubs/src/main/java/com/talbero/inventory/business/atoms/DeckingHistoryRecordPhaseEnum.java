/* Stand-in for the platform's com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DeckingHistoryRecordPhaseEnum extends AtomizedEnum {

    public static final DeckingHistoryRecordPhaseEnum SELECTED = new DeckingHistoryRecordPhaseEnum("SELECTED");

    protected DeckingHistoryRecordPhaseEnum(String inKey) {
        super(inKey, "atom.DeckingHistoryRecordPhaseEnum." + inKey + ".description", "atom.DeckingHistoryRecordPhaseEnum." + inKey + ".code", "", "", "");
    }

}
