/* Stand-in for the platform's com.talbero.argo.business.atoms.LogicalEntityEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class LogicalEntityEnum extends AtomizedEnum {
    public static final LogicalEntityEnum CTR = new LogicalEntityEnum("CTR", "atom.LogicalEntityEnum.CTR.description", "atom.LogicalEntityEnum.CTR.code", "", "", "");
    public static final LogicalEntityEnum YARD = new LogicalEntityEnum("YARD", "atom.LogicalEntityEnum.YARD.description", "atom.LogicalEntityEnum.YARD.code", "", "", "");

    protected LogicalEntityEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeLogicalEntityEnum";
    }
}
