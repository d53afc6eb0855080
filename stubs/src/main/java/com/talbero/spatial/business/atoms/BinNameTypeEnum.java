/* Stand-in for the platform's com.talbero.spatial.business.atoms.BinNameTypeEnum, which is not in this tree. */
package com.talbero.spatial.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/** Which name of a bin: the standard one or the alternate one (e.g. 40' naming). */
public class BinNameTypeEnum extends AtomizedEnum {

    public static final BinNameTypeEnum STANDARD = new BinNameTypeEnum("STANDARD", "atom.BinNameTypeEnum.STANDARD.description",
            "atom.BinNameTypeEnum.STANDARD.code", "", "", "");
    public static final BinNameTypeEnum ALTERNATE = new BinNameTypeEnum("ALTERNATE", "atom.BinNameTypeEnum.ALTERNATE.description",
            "atom.BinNameTypeEnum.ALTERNATE.code", "", "", "");

    public static BinNameTypeEnum getEnum(String inName) {
        return (BinNameTypeEnum) getEnum(BinNameTypeEnum.class, inName);
    }

    public static List getEnumList() {
        return getEnumList(BinNameTypeEnum.class);
    }

    protected BinNameTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor,
                              String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.spatial.persistence.atoms.UserTypeBinNameTypeEnum";
    }
}
