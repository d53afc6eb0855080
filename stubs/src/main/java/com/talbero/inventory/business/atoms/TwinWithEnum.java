/* Stand-in for the platform's com.talbero.inventory.business.atoms.TwinWithEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class TwinWithEnum extends AtomizedEnum {

    public static final TwinWithEnum NONE = new TwinWithEnum("NONE");
    public static final TwinWithEnum NEXT = new TwinWithEnum("NEXT");
    public static final TwinWithEnum PREV = new TwinWithEnum("PREV");

    protected TwinWithEnum(String inKey) {
        super(inKey, "atom.TwinWithEnum." + inKey + ".description", "atom.TwinWithEnum." + inKey + ".code", "", "", "");
    }

}
