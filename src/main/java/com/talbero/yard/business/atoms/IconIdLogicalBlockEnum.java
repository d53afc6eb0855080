/*
 * Lists the logical-block icons as singleton constants whose keys reuse purpose codes, and wraps
 * the class-bound AtomizedEnum lookups for them. All nine keys here are also YardBlockPurposeEnum
 * keys, so a purpose's name can be passed straight to getEnum. Purposes such as BLCK, GRND or
 * UNKNOWN have no icon constant here. Every constant leaves both colours and the icon path empty,
 * so no image or colour is set through this class.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The icon of a logical block, one per block purpose: the key is the purpose code
 * (YardBlockPurposeEnum key), so getEnum(purpose.getName()) finds the icon for a purpose. Only the
 * purposes that have an icon of their own are listed; the form shows the icon as "iconId-name" and
 * takes the icon id from the part before the "-".
 */
@SuppressWarnings("serial")
public class IconIdLogicalBlockEnum extends AtomizedEnum {

    /**
     * Keys must match the YardBlockPurposeEnum codes letter for letter. Adding an icon for another
     * purpose means adding a constant whose key copies that purpose's key, with matching
     * "atom.IconIdLogicalBlockEnum.<KEY>" resource keys.
     */
    public static final IconIdLogicalBlockEnum APRN = new IconIdLogicalBlockEnum("APRN", "atom.IconIdLogicalBlockEnum.APRN.description",
            "atom.IconIdLogicalBlockEnum.APRN.code", "", "", "");
    public static final IconIdLogicalBlockEnum COMM = new IconIdLogicalBlockEnum("COMM", "atom.IconIdLogicalBlockEnum.COMM.description",
            "atom.IconIdLogicalBlockEnum.COMM.code", "", "", "");
    public static final IconIdLogicalBlockEnum EQPC = new IconIdLogicalBlockEnum("EQPC", "atom.IconIdLogicalBlockEnum.EQPC.description",
            "atom.IconIdLogicalBlockEnum.EQPC.code", "", "", "");
    public static final IconIdLogicalBlockEnum FDEC = new IconIdLogicalBlockEnum("FDEC", "atom.IconIdLogicalBlockEnum.FDEC.description",
            "atom.IconIdLogicalBlockEnum.FDEC.code", "", "", "");
    public static final IconIdLogicalBlockEnum TIPC = new IconIdLogicalBlockEnum("TIPC", "atom.IconIdLogicalBlockEnum.TIPC.description",
            "atom.IconIdLogicalBlockEnum.TIPC.code", "", "", "");
    public static final IconIdLogicalBlockEnum GOUT = new IconIdLogicalBlockEnum("GOUT", "atom.IconIdLogicalBlockEnum.GOUT.description",
            "atom.IconIdLogicalBlockEnum.GOUT.code", "", "", "");
    public static final IconIdLogicalBlockEnum RAMP = new IconIdLogicalBlockEnum("RAMP", "atom.IconIdLogicalBlockEnum.RAMP.description",
            "atom.IconIdLogicalBlockEnum.RAMP.code", "", "", "");
    public static final IconIdLogicalBlockEnum TQCD = new IconIdLogicalBlockEnum("TQCD", "atom.IconIdLogicalBlockEnum.TQCD.description",
            "atom.IconIdLogicalBlockEnum.TQCD.code", "", "", "");
    public static final IconIdLogicalBlockEnum CITC = new IconIdLogicalBlockEnum("CITC", "atom.IconIdLogicalBlockEnum.CITC.description",
            "atom.IconIdLogicalBlockEnum.CITC.code", "", "", "");

    /**
     * Returns the icon for a purpose code by searching only this class's values. For a code
     * without a constant here, such as "BLCK", the result is whatever the superclass lookup yields
     * for a key it does not hold.
     */
    public static IconIdLogicalBlockEnum getEnum(String inName) {
        return (IconIdLogicalBlockEnum) getEnum(IconIdLogicalBlockEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(IconIdLogicalBlockEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(IconIdLogicalBlockEnum.class);
    }

    /**
     * Same call as getEnumList, returned under the Collection type.
     */
    public static Collection getList() {
        return getEnumList(IconIdLogicalBlockEnum.class);
    }

    public static Iterator iterator() {
        return iterator(IconIdLogicalBlockEnum.class);
    }

    protected IconIdLogicalBlockEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * A plain string naming the persistence type, not checked at compile time.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeIconIdLogicalBlockEnum";
    }
}
