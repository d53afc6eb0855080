/*
 * Fixes the four bin-access values as singleton constants and exposes the AtomizedEnum lookups
 * bound to this class. Each constant passes its key, the resource keys
 * "atom.YardBinAccessEnum.<KEY>.description" and ".code", and empty colour and icon strings.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * How a bin (stack, section or block end) can be reached by equipment: from the high end, the low
 * end, or not at all.
 */
@SuppressWarnings("serial")
public class YardBinAccessEnum extends AtomizedEnum {

    public static final YardBinAccessEnum HIGH = new YardBinAccessEnum("HIGH", "atom.YardBinAccessEnum.HIGH.description",
            "atom.YardBinAccessEnum.HIGH.code", "", "", "");
    public static final YardBinAccessEnum LOW = new YardBinAccessEnum("LOW", "atom.YardBinAccessEnum.LOW.description",
            "atom.YardBinAccessEnum.LOW.code", "", "", "");
    /**
     * NONE and UNKNOWN are distinct members with distinct keys, so code that tests for an
     * unreachable bin must handle UNKNOWN on its own rather than fold it into NONE.
     */
    public static final YardBinAccessEnum NONE = new YardBinAccessEnum("NONE", "atom.YardBinAccessEnum.NONE.description",
            "atom.YardBinAccessEnum.NONE.code", "", "", "");
    public static final YardBinAccessEnum UNKNOWN = new YardBinAccessEnum("UNKNOWN", "atom.YardBinAccessEnum.UNKNOWN.description",
            "atom.YardBinAccessEnum.UNKNOWN.code", "", "", "");

    /**
     * Restricts the lookup to this class's values and casts the result to YardBinAccessEnum.
     */
    public static YardBinAccessEnum getEnum(String inName) {
        return (YardBinAccessEnum) getEnum(YardBinAccessEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(YardBinAccessEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(YardBinAccessEnum.class);
    }

    /**
     * Delegates to getEnumList, so both give the same values.
     */
    public static Collection getList() {
        return getEnumList(YardBinAccessEnum.class);
    }

    public static Iterator iterator() {
        return iterator(YardBinAccessEnum.class);
    }

    protected YardBinAccessEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Persistence type named by string; the compiler will not catch a rename of that class.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeYardBinAccessEnum";
    }
}
