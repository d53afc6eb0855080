/*
 * Declares the twenty-five block purpose codes as singleton constants and wraps the AtomizedEnum
 * lookups for this class. Each constant hands the superclass its key (four letters, UNKNOWN
 * excepted), the resource keys "atom.YardBlockPurposeEnum.<KEY>.description" and ".code", and
 * empty colour and icon strings. IconIdLogicalBlockEnum reuses nine of these keys (APRN, CITC,
 * COMM, EQPC, FDEC, GOUT, RAMP, TIPC, TQCD) for its icons, so renaming one of those keys here must
 * be repeated there, or getEnum there no longer finds an icon for that purpose's name.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a logical block stands for in the terminal (four-letter purpose code). The key is the code
 * itself (getEnum("APRN") finds APRN); with no host-name map it also serves as the block code.
 */
@SuppressWarnings("serial")
public class YardBlockPurposeEnum extends AtomizedEnum {

    /**
     * After BLCK the constants run alphabetically by key, with UNKNOWN last. Keeping that order
     * makes a missing or repeated code easy to spot when adding one.
     */
    public static final YardBlockPurposeEnum BLCK = new YardBlockPurposeEnum("BLCK", "atom.YardBlockPurposeEnum.BLCK.description",
            "atom.YardBlockPurposeEnum.BLCK.code", "", "", "");
    /**
     * APRN is one of the nine purposes that IconIdLogicalBlockEnum also declares, so its key
     * string must stay identical to that icon constant's key.
     */
    public static final YardBlockPurposeEnum APRN = new YardBlockPurposeEnum("APRN", "atom.YardBlockPurposeEnum.APRN.description",
            "atom.YardBlockPurposeEnum.APRN.code", "", "", "");
    public static final YardBlockPurposeEnum CHSS = new YardBlockPurposeEnum("CHSS", "atom.YardBlockPurposeEnum.CHSS.description",
            "atom.YardBlockPurposeEnum.CHSS.code", "", "", "");
    public static final YardBlockPurposeEnum CHSW = new YardBlockPurposeEnum("CHSW", "atom.YardBlockPurposeEnum.CHSW.description",
            "atom.YardBlockPurposeEnum.CHSW.code", "", "", "");
    public static final YardBlockPurposeEnum CITC = new YardBlockPurposeEnum("CITC", "atom.YardBlockPurposeEnum.CITC.description",
            "atom.YardBlockPurposeEnum.CITC.code", "", "", "");
    public static final YardBlockPurposeEnum COMM = new YardBlockPurposeEnum("COMM", "atom.YardBlockPurposeEnum.COMM.description",
            "atom.YardBlockPurposeEnum.COMM.code", "", "", "");
    public static final YardBlockPurposeEnum CUST = new YardBlockPurposeEnum("CUST", "atom.YardBlockPurposeEnum.CUST.description",
            "atom.YardBlockPurposeEnum.CUST.code", "", "", "");
    public static final YardBlockPurposeEnum DVRC = new YardBlockPurposeEnum("DVRC", "atom.YardBlockPurposeEnum.DVRC.description",
            "atom.YardBlockPurposeEnum.DVRC.code", "", "", "");
    public static final YardBlockPurposeEnum EQPC = new YardBlockPurposeEnum("EQPC", "atom.YardBlockPurposeEnum.EQPC.description",
            "atom.YardBlockPurposeEnum.EQPC.code", "", "", "");
    public static final YardBlockPurposeEnum FDEC = new YardBlockPurposeEnum("FDEC", "atom.YardBlockPurposeEnum.FDEC.description",
            "atom.YardBlockPurposeEnum.FDEC.code", "", "", "");
    public static final YardBlockPurposeEnum FLIP = new YardBlockPurposeEnum("FLIP", "atom.YardBlockPurposeEnum.FLIP.description",
            "atom.YardBlockPurposeEnum.FLIP.code", "", "", "");
    public static final YardBlockPurposeEnum FRME = new YardBlockPurposeEnum("FRME", "atom.YardBlockPurposeEnum.FRME.description",
            "atom.YardBlockPurposeEnum.FRME.code", "", "", "");
    public static final YardBlockPurposeEnum GOUT = new YardBlockPurposeEnum("GOUT", "atom.YardBlockPurposeEnum.GOUT.description",
            "atom.YardBlockPurposeEnum.GOUT.code", "", "", "");
    public static final YardBlockPurposeEnum GQCD = new YardBlockPurposeEnum("GQCD", "atom.YardBlockPurposeEnum.GQCD.description",
            "atom.YardBlockPurposeEnum.GQCD.code", "", "", "");
    /**
     * GRND, like most purposes here, has no icon key of the same name; only nine of the
     * twenty-five do.
     */
    public static final YardBlockPurposeEnum GRND = new YardBlockPurposeEnum("GRND", "atom.YardBlockPurposeEnum.GRND.description",
            "atom.YardBlockPurposeEnum.GRND.code", "", "", "");
    public static final YardBlockPurposeEnum ITRM = new YardBlockPurposeEnum("ITRM", "atom.YardBlockPurposeEnum.ITRM.description",
            "atom.YardBlockPurposeEnum.ITRM.code", "", "", "");
    public static final YardBlockPurposeEnum MNTC = new YardBlockPurposeEnum("MNTC", "atom.YardBlockPurposeEnum.MNTC.description",
            "atom.YardBlockPurposeEnum.MNTC.code", "", "", "");
    public static final YardBlockPurposeEnum NLND = new YardBlockPurposeEnum("NLND", "atom.YardBlockPurposeEnum.NLND.description",
            "atom.YardBlockPurposeEnum.NLND.code", "", "", "");
    public static final YardBlockPurposeEnum RAIL = new YardBlockPurposeEnum("RAIL", "atom.YardBlockPurposeEnum.RAIL.description",
            "atom.YardBlockPurposeEnum.RAIL.code", "", "", "");
    public static final YardBlockPurposeEnum RAMP = new YardBlockPurposeEnum("RAMP", "atom.YardBlockPurposeEnum.RAMP.description",
            "atom.YardBlockPurposeEnum.RAMP.code", "", "", "");
    public static final YardBlockPurposeEnum RETR = new YardBlockPurposeEnum("RETR", "atom.YardBlockPurposeEnum.RETR.description",
            "atom.YardBlockPurposeEnum.RETR.code", "", "", "");
    public static final YardBlockPurposeEnum TIPC = new YardBlockPurposeEnum("TIPC", "atom.YardBlockPurposeEnum.TIPC.description",
            "atom.YardBlockPurposeEnum.TIPC.code", "", "", "");
    public static final YardBlockPurposeEnum TQCD = new YardBlockPurposeEnum("TQCD", "atom.YardBlockPurposeEnum.TQCD.description",
            "atom.YardBlockPurposeEnum.TQCD.code", "", "", "");
    public static final YardBlockPurposeEnum TRCK = new YardBlockPurposeEnum("TRCK", "atom.YardBlockPurposeEnum.TRCK.description",
            "atom.YardBlockPurposeEnum.TRCK.code", "", "", "");
    /**
     * UNKNOWN breaks the four-letter pattern of every other key, so code that checks key length or
     * uses the key as a four-character block code must allow for it.
     */
    public static final YardBlockPurposeEnum UNKNOWN = new YardBlockPurposeEnum("UNKNOWN", "atom.YardBlockPurposeEnum.UNKNOWN.description",
            "atom.YardBlockPurposeEnum.UNKNOWN.code", "", "", "");

    /**
     * Passes this class so that only purpose values are searched, and casts the match back. A name
     * that belongs to another atom class, such as a YardBlockTypeEnum key, is not among the values
     * searched here.
     */
    public static YardBlockPurposeEnum getEnum(String inName) {
        return (YardBlockPurposeEnum) getEnum(YardBlockPurposeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(YardBlockPurposeEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(YardBlockPurposeEnum.class);
    }

    /**
     * Returns getEnumList's result, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(YardBlockPurposeEnum.class);
    }

    public static Iterator iterator() {
        return iterator(YardBlockPurposeEnum.class);
    }

    /**
     * Protected, so values can be added only from this package or a subclass; every value shown is
     * one of the static constants above.
     */
    protected YardBlockPurposeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * String reference to the persistence type; keep it in step with that class's real name.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeYardBlockPurposeEnum";
    }
}
