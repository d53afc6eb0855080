/*
 * Defines two fixed values, ASCENDING and DESCENDING, of an AtomizedEnum subclass, each built from
 * its key plus a description and a code resource key named
 * atom.ReeferMonitorSortOrderEnum.<KEY>.description and .code. The static accessors all hand this
 * class literal to inherited class-keyed methods, and getMappingClassName links the type to a
 * persistence class by name.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class ReeferMonitorSortOrderEnum extends AtomizedEnum {


    public static final ReeferMonitorSortOrderEnum ASCENDING = new ReeferMonitorSortOrderEnum("ASCENDING", "atom.ReeferMonitorSortOrderEnum.ASCENDING.description",
            "atom.ReeferMonitorSortOrderEnum.ASCENDING.code", "", "", "");
    
    public static final ReeferMonitorSortOrderEnum DESCENDING = new ReeferMonitorSortOrderEnum("DESCENDING", "atom.ReeferMonitorSortOrderEnum.DESCENDING.description",
            "atom.ReeferMonitorSortOrderEnum.DESCENDING.code", "", "", "");

    /**
     * Narrows the inherited class-keyed lookup's result to this type by cast.
     */
    public static ReeferMonitorSortOrderEnum getEnum(String inName)
    {
        return (ReeferMonitorSortOrderEnum)getEnum(ReeferMonitorSortOrderEnum.class, inName);
    }
    public static Map getEnumMap()
    {
        return getEnumMap(ReeferMonitorSortOrderEnum.class);
    }
    public static List getEnumList()
    {
        return getEnumList(ReeferMonitorSortOrderEnum.class);
    }
    /**
     * Returns the same result as getEnumList, typed as a Collection.
     */
    public static Collection getList()
    {
        return getEnumList(ReeferMonitorSortOrderEnum.class);
    }
    public static Iterator iterator()
    {
        return iterator(ReeferMonitorSortOrderEnum.class);
    }

    /**
     * Protected, so new values can come only from this package or subclasses; the last three
     * arguments are background colour, foreground colour and icon path, all empty for both
     * constants.
     */
    protected ReeferMonitorSortOrderEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Names the persistence class as a string, so this class holds no compile-time reference to
     * it.
     */
    public String getMappingClassName()
    {
        return "com.talbero.yard.persistence.atoms.UserTypeReeferMonitorSortOrderEnum";
    }

}
