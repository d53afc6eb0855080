/* Stand-in for the platform's com.talbero.argo.business.CheUnitHandlingTypeEnum, which is not in this tree. */
package com.talbero.argo.business;

import com.talbero.framework.util.AtomizedEnum;

public class CheUnitHandlingTypeEnum extends AtomizedEnum {
    public static final CheUnitHandlingTypeEnum CARRY = new CheUnitHandlingTypeEnum("CARRY", "atom.CheUnitHandlingTypeEnum.CARRY.description", "atom.CheUnitHandlingTypeEnum.CARRY.code", "", "", "");
    public static final CheUnitHandlingTypeEnum LIFT = new CheUnitHandlingTypeEnum("LIFT", "atom.CheUnitHandlingTypeEnum.LIFT.description", "atom.CheUnitHandlingTypeEnum.LIFT.code", "", "", "");

    protected CheUnitHandlingTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCheUnitHandlingTypeEnum";
    }
}
