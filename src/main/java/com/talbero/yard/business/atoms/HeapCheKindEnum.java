/*
 * Fixes the four equipment kinds as singleton constants and wraps the class-bound AtomizedEnum
 * lookups for them. Each constant hands the superclass its key, the resource keys
 * "atom.HeapCheKindEnum.<KEY>.description" and ".code", and empty colour and icon strings.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The kind of equipment that works a heap (non-stack) block.
 */
@SuppressWarnings("serial")
public class HeapCheKindEnum extends AtomizedEnum {

    public static final HeapCheKindEnum FORKLIFT = new HeapCheKindEnum("FORKLIFT", "atom.HeapCheKindEnum.FORKLIFT.description",
            "atom.HeapCheKindEnum.FORKLIFT.code", "", "", "");
    public static final HeapCheKindEnum REACH_STACKER = new HeapCheKindEnum("REACH_STACKER", "atom.HeapCheKindEnum.REACH_STACKER.description",
            "atom.HeapCheKindEnum.REACH_STACKER.code", "", "", "");
    public static final HeapCheKindEnum STRADDLE_CARRIER = new HeapCheKindEnum("STRADDLE_CARRIER", "atom.HeapCheKindEnum.STRADDLE_CARRIER.description",
            "atom.HeapCheKindEnum.STRADDLE_CARRIER.code", "", "", "");
    /**
     * UNKNOWN is built exactly like the other three, with its own key and resource keys, so
     * callers meet it as a regular value to compare against.
     */
    public static final HeapCheKindEnum UNKNOWN = new HeapCheKindEnum("UNKNOWN", "atom.HeapCheKindEnum.UNKNOWN.description",
            "atom.HeapCheKindEnum.UNKNOWN.code", "", "", "");

    /**
     * Hands HeapCheKindEnum.class to the generic lookup so that only this type's values are
     * searched, and casts the match to the subtype.
     */
    public static HeapCheKindEnum getEnum(String inName) {
        return (HeapCheKindEnum) getEnum(HeapCheKindEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(HeapCheKindEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(HeapCheKindEnum.class);
    }

    /**
     * Returns the same result as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(HeapCheKindEnum.class);
    }

    public static Iterator iterator() {
        return iterator(HeapCheKindEnum.class);
    }

    /**
     * Protected, so new values can be created only within this package or by subclasses.
     */
    protected HeapCheKindEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * This is a string reference to the persistence type, so moving or renaming that class has to
     * be mirrored here by hand.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeHeapCheKindEnum";
    }
}
