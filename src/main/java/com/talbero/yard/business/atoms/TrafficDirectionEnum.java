/*
 * Lists four traffic directions for graph edges, and each one carries its own background colour
 * name next to its description and code resource keys. Lookup, listing and iteration go through
 * inherited static methods that take this class literal, and getEnum casts the result back to this
 * type. getMappingClassName ties the type to a persistence class through its fully qualified name
 * string.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * An enum that states whether an edge in a graph is:
 *   ascending: from lower to higher
 *   descending: from higher to lower
 *   both: both ways traffic is allowed
 *   THERE IS NO NEUTRAL.
 *
 */
public class TrafficDirectionEnum extends AtomizedEnum {


    /**
     * Background colours are given as named colour strings (red, sienna, darkslateblue,
     * lightslategray), a different one per constant, while foreground and icon stay empty.
     */
    public static final TrafficDirectionEnum ASCENDING = new TrafficDirectionEnum("ASCENDING", "atom.TrafficDirectionEnum.ASCENDING.description",
            "atom.TrafficDirectionEnum.ASCENDING.code", "red", "", "");

    public static final TrafficDirectionEnum DESCENDING = new TrafficDirectionEnum("DESCENDING", "atom.TrafficDirectionEnum.DESCENDING.description",
            "atom.TrafficDirectionEnum.DESCENDING.code", "sienna", "", "");

    public static final TrafficDirectionEnum BOTH = new TrafficDirectionEnum("BOTH", "atom.TrafficDirectionEnum.BOTH.description",
            "atom.TrafficDirectionEnum.BOTH.code", "darkslateblue", "", "");

    /**
     * UNKNOWN is a fourth value beyond the three directions listed above the class, and it has the
     * muted lightslategray background.
     */
    public static final TrafficDirectionEnum UNKNOWN = new TrafficDirectionEnum("UNKNOWN", "atom.TrafficDirectionEnum.UNKNOWN.description",
            "atom.TrafficDirectionEnum.UNKNOWN.code", "lightslategray", "", "");


    public static TrafficDirectionEnum getEnum(String inName) {
        return (TrafficDirectionEnum) getEnum(TrafficDirectionEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TrafficDirectionEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TrafficDirectionEnum.class);
    }

    /**
     * Returns the same result as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TrafficDirectionEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TrafficDirectionEnum.class);
    }

    /**
     * Protected, so only this package and subclasses can create values.
     */
    protected TrafficDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Gives the persistence class as a string rather than a class reference.
     */
    public String getMappingClassName() {
        return "com.talbero.yard.persistence.atoms.UserTypeTrafficDirectionEnum";
    }
}
