/* Stand-in for the platform's com.talbero.framework.zk.util.JSONBuilder, which is not in this tree. */
package com.talbero.framework.zk.util;

import org.zkoss.json.JSONObject;

/** Builds JSON option objects for client widgets. */
public final class JSONBuilder {

    private JSONBuilder() {
    }

    /** A new empty JSON object (put(...) returns the previous value, so set entries one by one). */
    public static JSONObject createObject() {
        return new JSONObject();
    }
}
