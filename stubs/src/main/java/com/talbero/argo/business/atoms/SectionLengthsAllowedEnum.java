/* Stand-in for the platform's com.talbero.argo.business.atoms.SectionLengthsAllowedEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class SectionLengthsAllowedEnum extends AtomizedEnum {
    public static final SectionLengthsAllowedEnum ALL = new SectionLengthsAllowedEnum("ALL", "atom.SectionLengthsAllowedEnum.ALL.description", "atom.SectionLengthsAllowedEnum.ALL.code", "", "", "");
    public static final SectionLengthsAllowedEnum ANY = new SectionLengthsAllowedEnum("ANY", "atom.SectionLengthsAllowedEnum.ANY.description", "atom.SectionLengthsAllowedEnum.ANY.code", "", "", "");
    public static final SectionLengthsAllowedEnum EVEN = new SectionLengthsAllowedEnum("EVEN", "atom.SectionLengthsAllowedEnum.EVEN.description", "atom.SectionLengthsAllowedEnum.EVEN.code", "", "", "");
    public static final SectionLengthsAllowedEnum ODD = new SectionLengthsAllowedEnum("ODD", "atom.SectionLengthsAllowedEnum.ODD.description", "atom.SectionLengthsAllowedEnum.ODD.code", "", "", "");
    public static final SectionLengthsAllowedEnum ONLY_20 = new SectionLengthsAllowedEnum("ONLY_20", "atom.SectionLengthsAllowedEnum.ONLY_20.description", "atom.SectionLengthsAllowedEnum.ONLY_20.code", "", "", "");
    public static final SectionLengthsAllowedEnum ONLY_40_45 = new SectionLengthsAllowedEnum("ONLY_40_45", "atom.SectionLengthsAllowedEnum.ONLY_40_45.description", "atom.SectionLengthsAllowedEnum.ONLY_40_45.code", "", "", "");
    public static final SectionLengthsAllowedEnum NONE = new SectionLengthsAllowedEnum("NONE", "atom.SectionLengthsAllowedEnum.NONE.description", "atom.SectionLengthsAllowedEnum.NONE.code", "", "", "");

    public static SectionLengthsAllowedEnum getEnum(String inName) {
        return (SectionLengthsAllowedEnum) getEnum(SectionLengthsAllowedEnum.class, inName);
    }

    protected SectionLengthsAllowedEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeSectionLengthsAllowedEnum";
    }
}
