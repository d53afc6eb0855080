/* Stand-in for the platform's com.talbero.xpscache.XpsDbManagerId, which is not in this tree. */
package com.talbero.xpscache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the XPS table id of each entity class whose keys the XPS key manager hands out.
 */
public class XpsDbManagerId {

    private static final Map<Class<?>, Integer> TABLE_IDS = new ConcurrentHashMap<>();

    private XpsDbManagerId() {
    }

    public static void registerEntity(Class<?> inEntityClass, int inXpsTableId) {
        TABLE_IDS.put(inEntityClass, inXpsTableId);
    }

    /** The registered table id of the class, or null. */
    public static Integer getTableId(Class<?> inEntityClass) {
        return TABLE_IDS.get(inEntityClass);
    }
}
