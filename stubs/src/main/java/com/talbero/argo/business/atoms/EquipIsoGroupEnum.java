/* Stand-in for the platform's com.talbero.argo.business.atoms.EquipIsoGroupEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipIsoGroupEnum extends AtomizedEnum {
    public static final EquipIsoGroupEnum CH = new EquipIsoGroupEnum("CH", "atom.EquipIsoGroupEnum.CH.description", "atom.EquipIsoGroupEnum.CH.code", "", "", "");
    public static final EquipIsoGroupEnum GP = new EquipIsoGroupEnum("GP", "atom.EquipIsoGroupEnum.GP.description", "atom.EquipIsoGroupEnum.GP.code", "", "", "");
    public static final EquipIsoGroupEnum RE = new EquipIsoGroupEnum("RE", "atom.EquipIsoGroupEnum.RE.description", "atom.EquipIsoGroupEnum.RE.code", "", "", "");
    public static final EquipIsoGroupEnum TD = new EquipIsoGroupEnum("TD", "atom.EquipIsoGroupEnum.TD.description", "atom.EquipIsoGroupEnum.TD.code", "", "", "");
    public static final EquipIsoGroupEnum TG = new EquipIsoGroupEnum("TG", "atom.EquipIsoGroupEnum.TG.description", "atom.EquipIsoGroupEnum.TG.code", "", "", "");
    public static final EquipIsoGroupEnum TN = new EquipIsoGroupEnum("TN", "atom.EquipIsoGroupEnum.TN.description", "atom.EquipIsoGroupEnum.TN.code", "", "", "");
    public static final EquipIsoGroupEnum UT = new EquipIsoGroupEnum("UT", "atom.EquipIsoGroupEnum.UT.description", "atom.EquipIsoGroupEnum.UT.code", "", "", "");

    protected EquipIsoGroupEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEquipIsoGroupEnum";
    }
}
