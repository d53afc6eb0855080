/* Stand-in for the platform's com.talbero.argo.business.atoms.BatteryStateEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class BatteryStateEnum extends AtomizedEnum {
    public static final BatteryStateEnum GREEN = new BatteryStateEnum("GREEN", "atom.BatteryStateEnum.GREEN.description", "atom.BatteryStateEnum.GREEN.code", "", "", "");

    protected BatteryStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeBatteryStateEnum";
    }
}
