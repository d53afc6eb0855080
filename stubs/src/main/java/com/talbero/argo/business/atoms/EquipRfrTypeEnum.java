/* Stand-in for the platform's com.talbero.argo.business.atoms.EquipRfrTypeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipRfrTypeEnum extends AtomizedEnum {
    public static final EquipRfrTypeEnum FANTAINER = new EquipRfrTypeEnum("FANTAINER", "atom.EquipRfrTypeEnum.FANTAINER.description", "atom.EquipRfrTypeEnum.FANTAINER.code", "", "", "");
    public static final EquipRfrTypeEnum INTEG_AIR = new EquipRfrTypeEnum("INTEG_AIR", "atom.EquipRfrTypeEnum.INTEG_AIR.description", "atom.EquipRfrTypeEnum.INTEG_AIR.code", "", "", "");
    public static final EquipRfrTypeEnum INTEG_AIR_SINGLE = new EquipRfrTypeEnum("INTEG_AIR_SINGLE", "atom.EquipRfrTypeEnum.INTEG_AIR_SINGLE.description", "atom.EquipRfrTypeEnum.INTEG_AIR_SINGLE.code", "", "", "");
    public static final EquipRfrTypeEnum INTEG_H20 = new EquipRfrTypeEnum("INTEG_H20", "atom.EquipRfrTypeEnum.INTEG_H20.description", "atom.EquipRfrTypeEnum.INTEG_H20.code", "", "", "");
    public static final EquipRfrTypeEnum INTEG_H20_SINGLE = new EquipRfrTypeEnum("INTEG_H20_SINGLE", "atom.EquipRfrTypeEnum.INTEG_H20_SINGLE.description", "atom.EquipRfrTypeEnum.INTEG_H20_SINGLE.code", "", "", "");
    public static final EquipRfrTypeEnum INTEG_UNK = new EquipRfrTypeEnum("INTEG_UNK", "atom.EquipRfrTypeEnum.INTEG_UNK.description", "atom.EquipRfrTypeEnum.INTEG_UNK.code", "", "", "");
    public static final EquipRfrTypeEnum NON_RFR = new EquipRfrTypeEnum("NON_RFR", "atom.EquipRfrTypeEnum.NON_RFR.description", "atom.EquipRfrTypeEnum.NON_RFR.code", "", "", "");
    public static final EquipRfrTypeEnum PORTHOLE = new EquipRfrTypeEnum("PORTHOLE", "atom.EquipRfrTypeEnum.PORTHOLE.description", "atom.EquipRfrTypeEnum.PORTHOLE.code", "", "", "");

    protected EquipRfrTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEquipRfrTypeEnum";
    }
}
