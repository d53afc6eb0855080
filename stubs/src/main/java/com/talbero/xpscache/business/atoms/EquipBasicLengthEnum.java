/* Stand-in for the platform's com.talbero.xpscache.business.atoms.EquipBasicLengthEnum, which is not in this tree. */
package com.talbero.xpscache.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class EquipBasicLengthEnum extends AtomizedEnum {

    public static final EquipBasicLengthEnum BASIC20 = new EquipBasicLengthEnum("BASIC20");
    public static final EquipBasicLengthEnum BASIC40 = new EquipBasicLengthEnum("BASIC40");

    protected EquipBasicLengthEnum(String inKey) {
        super(inKey, "atom.EquipBasicLengthEnum." + inKey + ".description", "atom.EquipBasicLengthEnum." + inKey + ".code", "", "", "");
    }

    public static EquipBasicLengthEnum getEnum(String inName) {
        return (EquipBasicLengthEnum) getEnum(EquipBasicLengthEnum.class, inName);
    }

}
