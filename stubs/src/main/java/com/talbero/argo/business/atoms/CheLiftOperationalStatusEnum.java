/* Stand-in for the platform's com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CheLiftOperationalStatusEnum extends AtomizedEnum {
    public static final CheLiftOperationalStatusEnum FULL = new CheLiftOperationalStatusEnum("FULL", "atom.CheLiftOperationalStatusEnum.FULL.description", "atom.CheLiftOperationalStatusEnum.FULL.code", "", "", "");
    public static final CheLiftOperationalStatusEnum NONE = new CheLiftOperationalStatusEnum("NONE", "atom.CheLiftOperationalStatusEnum.NONE.description", "atom.CheLiftOperationalStatusEnum.NONE.code", "", "", "");

    protected CheLiftOperationalStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCheLiftOperationalStatusEnum";
    }
}
