/* Stand-in for the platform's com.talbero.inventory.business.atoms.WqTypeEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WqTypeEnum extends AtomizedEnum {

    public static final WqTypeEnum YARD = new WqTypeEnum("YARD");
    public static final WqTypeEnum LOAD = new WqTypeEnum("LOAD");

    protected WqTypeEnum(String inKey) {
        super(inKey, "atom.WqTypeEnum." + inKey + ".description", "atom.WqTypeEnum." + inKey + ".code", "", "", "");
    }

}
