/* Stand-in for the platform's com.talbero.argo.business.atoms.XpsImportStateEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class XpsImportStateEnum extends AtomizedEnum {
    public static final XpsImportStateEnum READY = new XpsImportStateEnum("READY", "atom.XpsImportStateEnum.READY.description", "atom.XpsImportStateEnum.READY.code", "", "", "");

    protected XpsImportStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeXpsImportStateEnum";
    }
}
