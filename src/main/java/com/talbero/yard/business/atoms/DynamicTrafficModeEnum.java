/*
 * Declares the three traffic-mode values as shared singleton constants and gives typed,
 * class-bound shortcuts to the AtomizedEnum lookups. Each constant passes to the superclass its
 * key, the resource keys "atom.DynamicTrafficModeEnum.<KEY>.description" and ".code", and empty
 * strings for both colours and the icon path.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Direction in which traffic along a berth is switched at run time: fore to aft, aft to fore, or
 * no dynamic switching.
 */
@SuppressWarnings("serial")
public class DynamicTrafficModeEnum extends AtomizedEnum {

    /**
     * The key repeats the constant name and appears again inside both resource keys, so renaming
     * one means changing all three strings together.
     */
    public static final DynamicTrafficModeEnum NONE = new DynamicTrafficModeEnum("NONE", "atom.DynamicTrafficModeEnum.NONE.description",
            "atom.DynamicTrafficModeEnum.NONE.code", "", "", "");
    public static final DynamicTrafficModeEnum FORE_TO_AFT = new DynamicTrafficModeEnum("FORE_TO_AFT", "atom.DynamicTrafficModeEnum.FORE_TO_AFT.description",
            "atom.DynamicTrafficModeEnum.FORE_TO_AFT.code", "", "", "");
    public static final DynamicTrafficModeEnum AFT_TO_FORE = new DynamicTrafficModeEnum("AFT_TO_FORE", "atom.DynamicTrafficModeEnum.AFT_TO_FORE.description",
            "atom.DynamicTrafficModeEnum.AFT_TO_FORE.code", "", "", "");

    /**
     * Passes this class so that only this type's values are searched, then casts the match back to
     * DynamicTrafficModeEnum.
     */
    public static DynamicTrafficModeEnum getEnum(String inName) {
        return (DynamicTrafficModeEnum) getEnum(DynamicTrafficModeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(DynamicTrafficModeEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(DynamicTrafficModeEnum.class);
    }

    /**
     * Makes the same call as getEnumList and returns the result under the wider Collection type.
     */
    public static Collection getList() {
        return getEnumList(DynamicTrafficModeEnum.class);
    }

    public static Iterator iterator() {
        return iterator(DynamicTrafficModeEnum.class);
    }

    protected DynamicTrafficModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Names the persistence-side type as a plain string, which the compiler does not check, so a
     * rename or move of that class must be matched here.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeDynamicTrafficModeEnum";
    }
}
