/* Stand-in for the platform's com.talbero.framework.portal.context.UserContextUtils, which is not in this tree. */
package com.talbero.framework.portal.context;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

/** Makes user contexts. */
public class UserContextUtils {
    private static final String SYSTEM_USER = "-system-";

    private UserContextUtils() {
    }

    /** The system user at global scope. */
    public static UserContext getSystemUserContext() {
        return new UserContext(SYSTEM_USER, ScopeCoordinates.GLOBAL_SCOPE);
    }

    public static UserContext getSystemUserContext(ScopeCoordinates inScope) {
        return new UserContext(SYSTEM_USER, inScope);
    }

    /** A context for user inUserId (user key inUserGkey) at global scope. */
    public static UserContext createUserContext(long inUserGkey, String inUserId) {
        return new UserContext(inUserId, ScopeCoordinates.GLOBAL_SCOPE);
    }
}
