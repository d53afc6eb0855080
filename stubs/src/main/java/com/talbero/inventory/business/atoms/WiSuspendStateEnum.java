/* Stand-in for the platform's com.talbero.inventory.business.atoms.WiSuspendStateEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class WiSuspendStateEnum extends AtomizedEnum {

    public static final WiSuspendStateEnum NONE = new WiSuspendStateEnum("NONE");
    public static final WiSuspendStateEnum SUSPEND = new WiSuspendStateEnum("SUSPEND");
    public static final WiSuspendStateEnum BYPASS = new WiSuspendStateEnum("BYPASS");
    public static final WiSuspendStateEnum SYSTEM_BYPASS = new WiSuspendStateEnum("SYSTEM_BYPASS");

    protected WiSuspendStateEnum(String inKey) {
        super(inKey, "atom.WiSuspendStateEnum." + inKey + ".description", "atom.WiSuspendStateEnum." + inKey + ".code", "", "", "");
    }

}
