/* Stand-in for the platform's com.talbero.argo.business.atoms.CheKindEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CheKindEnum extends AtomizedEnum {
    public static final CheKindEnum AGV = new CheKindEnum("AGV", "atom.CheKindEnum.AGV.description", "atom.CheKindEnum.AGV.code", "", "", "");
    public static final CheKindEnum ASC = new CheKindEnum("ASC", "atom.CheKindEnum.ASC.description", "atom.CheKindEnum.ASC.code", "", "", "");
    public static final CheKindEnum ASH = new CheKindEnum("ASH", "atom.CheKindEnum.ASH.description", "atom.CheKindEnum.ASH.code", "", "", "");
    public static final CheKindEnum ITV = new CheKindEnum("ITV", "atom.CheKindEnum.ITV.description", "atom.CheKindEnum.ITV.code", "", "", "");
    public static final CheKindEnum QC = new CheKindEnum("QC", "atom.CheKindEnum.QC.description", "atom.CheKindEnum.QC.code", "", "", "");
    public static final CheKindEnum RTG = new CheKindEnum("RTG", "atom.CheKindEnum.RTG.description", "atom.CheKindEnum.RTG.code", "", "", "");
    public static final CheKindEnum SC = new CheKindEnum("SC", "atom.CheKindEnum.SC.description", "atom.CheKindEnum.SC.code", "", "", "");
    public static final CheKindEnum TT = new CheKindEnum("TT", "atom.CheKindEnum.TT.description", "atom.CheKindEnum.TT.code", "", "", "");

    protected CheKindEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCheKindEnum";
    }
}
