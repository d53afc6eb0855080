/* Stand-in for the platform's com.talbero.argo.business.atoms.SectionDoorDirectionEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.List;

public class SectionDoorDirectionEnum extends AtomizedEnum {
    public static final SectionDoorDirectionEnum ALT1 = new SectionDoorDirectionEnum("ALT1", "atom.SectionDoorDirectionEnum.ALT1.description", "atom.SectionDoorDirectionEnum.ALT1.code", "", "", "");
    public static final SectionDoorDirectionEnum ALT2 = new SectionDoorDirectionEnum("ALT2", "atom.SectionDoorDirectionEnum.ALT2.description", "atom.SectionDoorDirectionEnum.ALT2.code", "", "", "");
    public static final SectionDoorDirectionEnum ANY = new SectionDoorDirectionEnum("ANY", "atom.SectionDoorDirectionEnum.ANY.description", "atom.SectionDoorDirectionEnum.ANY.code", "", "", "");
    public static final SectionDoorDirectionEnum EVEN = new SectionDoorDirectionEnum("EVEN", "atom.SectionDoorDirectionEnum.EVEN.description", "atom.SectionDoorDirectionEnum.EVEN.code", "", "", "");
    public static final SectionDoorDirectionEnum ODD = new SectionDoorDirectionEnum("ODD", "atom.SectionDoorDirectionEnum.ODD.description", "atom.SectionDoorDirectionEnum.ODD.code", "", "", "");
    public static final SectionDoorDirectionEnum OPPOSITE = new SectionDoorDirectionEnum("OPPOSITE", "atom.SectionDoorDirectionEnum.OPPOSITE.description", "atom.SectionDoorDirectionEnum.OPPOSITE.code", "", "", "");
    public static final SectionDoorDirectionEnum SAME = new SectionDoorDirectionEnum("SAME", "atom.SectionDoorDirectionEnum.SAME.description", "atom.SectionDoorDirectionEnum.SAME.code", "", "", "");
    public static final SectionDoorDirectionEnum UNKNOWN = new SectionDoorDirectionEnum("UNKNOWN", "atom.SectionDoorDirectionEnum.UNKNOWN.description", "atom.SectionDoorDirectionEnum.UNKNOWN.code", "", "", "");

    public static Collection getList() {
        return getEnumList(SectionDoorDirectionEnum.class);
    }

    protected SectionDoorDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeSectionDoorDirectionEnum";
    }
}
