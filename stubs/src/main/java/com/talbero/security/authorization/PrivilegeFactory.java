/* Stand-in for the platform's com.talbero.security.authorization.PrivilegeFactory, which is not in this tree. */
package com.talbero.security.authorization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the privilege of an id (one shared instance per id).
 */
public class PrivilegeFactory {

    private static final Map<String, IPrivilege> PRIVILEGES = new ConcurrentHashMap<>();

    private PrivilegeFactory() {
    }

    public static IPrivilege valueOf(String inPrivilegeId) {
        return PRIVILEGES.computeIfAbsent(inPrivilegeId, Privilege::new);
    }

    private static final class Privilege implements IPrivilege {
        private final String _id;

        private Privilege(String inId) {
            _id = inId;
        }

        @Override
        public String toString() {
            return _id;
        }
    }
}
