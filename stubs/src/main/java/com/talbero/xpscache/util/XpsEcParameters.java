/* Stand-in for the platform's store of XPS EC (equipment control) parameters, which is not in this tree. */
package com.talbero.xpscache.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The EC parameters of this server (name to value, e.g. "DEKHIS" to "1"), as XPS keeps them.
 */
public final class XpsEcParameters {

    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    private XpsEcParameters() {
    }

    /** The value of the parameter, or null when it is not set. */
    public static String getValue(String inName) {
        return VALUES.get(inName);
    }

    public static void setValue(String inName, String inValue) {
        if (inValue == null) {
            VALUES.remove(inName);
        } else {
            VALUES.put(inName, inValue);
        }
    }
}
