/* Stand-in for the platform's com.talbero.argo.business.atoms.TankRailTypeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class TankRailTypeEnum extends AtomizedEnum {
    public static final TankRailTypeEnum BOTH = new TankRailTypeEnum("BOTH", "atom.TankRailTypeEnum.BOTH.description", "atom.TankRailTypeEnum.BOTH.code", "", "", "");
    public static final TankRailTypeEnum BOTTOM = new TankRailTypeEnum("BOTTOM", "atom.TankRailTypeEnum.BOTTOM.description", "atom.TankRailTypeEnum.BOTTOM.code", "", "", "");
    public static final TankRailTypeEnum TOP = new TankRailTypeEnum("TOP", "atom.TankRailTypeEnum.TOP.description", "atom.TankRailTypeEnum.TOP.code", "", "", "");
    public static final TankRailTypeEnum NONE = new TankRailTypeEnum("NONE", "atom.TankRailTypeEnum.NONE.description", "atom.TankRailTypeEnum.NONE.code", "", "", "");
    public static final TankRailTypeEnum UNKNOWN = new TankRailTypeEnum("UNKNOWN", "atom.TankRailTypeEnum.UNKNOWN.description", "atom.TankRailTypeEnum.UNKNOWN.code", "", "", "");

    protected TankRailTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeTankRailTypeEnum";
    }
}
