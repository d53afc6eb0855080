/* Stand-in for the platform's com.talbero.framework.business.atoms.BooleanTriStateEnum, which is not in this tree. */
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** A yes/no answer that may also be unknown. */
public class BooleanTriStateEnum extends AtomizedEnum {
    public static final BooleanTriStateEnum TRUE = new BooleanTriStateEnum("TRUE");
    public static final BooleanTriStateEnum FALSE = new BooleanTriStateEnum("FALSE");
    public static final BooleanTriStateEnum UNKNOWN = new BooleanTriStateEnum("UNKNOWN");

    protected BooleanTriStateEnum(String inKey) {
        super(inKey, "atom.BooleanTriStateEnum." + inKey + ".description", "atom.BooleanTriStateEnum." + inKey + ".code", "", "", "");
    }
}
