/* Stand-in for the platform's com.talbero.inventory.business.atoms.IconFormatEnum, which is not in this tree. */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class IconFormatEnum extends AtomizedEnum {

    public static final IconFormatEnum STANDARD = new IconFormatEnum("STANDARD");
    public static final IconFormatEnum EQUIPMENT_ID = new IconFormatEnum("EQUIPMENT_ID");

    protected IconFormatEnum(String inKey) {
        super(inKey, "atom.IconFormatEnum." + inKey + ".description", "atom.IconFormatEnum." + inKey + ".code", "", "", "");
    }

    public static IconFormatEnum getEnum(String inName) {
        return (IconFormatEnum) getEnum(IconFormatEnum.class, inName);
    }

}
