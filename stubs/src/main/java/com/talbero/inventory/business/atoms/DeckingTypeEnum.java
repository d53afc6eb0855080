/* Stand-in for the platform's com.talbero.inventory.business.atoms.DeckingTypeEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class DeckingTypeEnum extends AtomizedEnum {

    public static final DeckingTypeEnum UNDEFINED = new DeckingTypeEnum("UNDEFINED");

    protected DeckingTypeEnum(String inKey) {
        super(inKey, "atom.DeckingTypeEnum." + inKey + ".description", "atom.DeckingTypeEnum." + inKey + ".code", "", "", "");
    }

}
