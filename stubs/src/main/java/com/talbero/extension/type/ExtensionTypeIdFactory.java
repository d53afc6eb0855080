/* Stand-in for the platform's com.talbero.extension.type.ExtensionTypeIdFactory, which is not in this tree. */
package com.talbero.extension.type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the extension type of an id (one shared instance per id).
 */
public class ExtensionTypeIdFactory {

    private static final Map<String, IExtensionTypeId> TYPES = new ConcurrentHashMap<>();

    private ExtensionTypeIdFactory() {
    }

    public static IExtensionTypeId valueOf(String inTypeId) {
        return TYPES.computeIfAbsent(inTypeId, inId -> new IExtensionTypeId() {
            @Override
            public String getTypeId() {
                return inId;
            }

            @Override
            public String toString() {
                return inId;
            }
        });
    }
}
