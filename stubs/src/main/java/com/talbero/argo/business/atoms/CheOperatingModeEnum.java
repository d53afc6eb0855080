/* Stand-in for the platform's com.talbero.argo.business.atoms.CheOperatingModeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CheOperatingModeEnum extends AtomizedEnum {
    public static final CheOperatingModeEnum REQUIREHANDLER = new CheOperatingModeEnum("REQUIREHANDLER", "atom.CheOperatingModeEnum.REQUIREHANDLER.description", "atom.CheOperatingModeEnum.REQUIREHANDLER.code", "", "", "");
    public static final CheOperatingModeEnum TRUCK = new CheOperatingModeEnum("TRUCK", "atom.CheOperatingModeEnum.TRUCK.description", "atom.CheOperatingModeEnum.TRUCK.code", "", "", "");

    protected CheOperatingModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCheOperatingModeEnum";
    }
}
