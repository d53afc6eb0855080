/* Stand-in for the platform's com.talbero.framework.ulc.server.application.navigation.NavigationId, which is not in this tree. */
package com.talbero.framework.ulc.server.application.navigation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The id of a navigation node; one instance per id string. */
public final class NavigationId {

    private static final Map<String, NavigationId> INSTANCES = new ConcurrentHashMap<>();

    private final String _id;

    private NavigationId(String inId) {
        _id = inId;
    }

    public static NavigationId getInstance(String inId) {
        return INSTANCES.computeIfAbsent(inId, NavigationId::new);
    }

    public String getId() {
        return _id;
    }

    @Override
    public String toString() {
        return _id;
    }
}
