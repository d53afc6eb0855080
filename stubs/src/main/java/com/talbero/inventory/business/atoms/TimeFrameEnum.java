/* Stand-in for the platform's com.talbero.inventory.business.atoms.TimeFrameEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class TimeFrameEnum extends AtomizedEnum {

    public static final TimeFrameEnum CURRENT = new TimeFrameEnum("CURRENT");
    public static final TimeFrameEnum FUTURE = new TimeFrameEnum("FUTURE");

    protected TimeFrameEnum(String inKey) {
        super(inKey, "atom.TimeFrameEnum." + inKey + ".description", "atom.TimeFrameEnum." + inKey + ".code", "", "", "");
    }

}
