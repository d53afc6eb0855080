/* Stand-in for the platform's com.talbero.framework.portal.UserContext, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.security.apiobj.SecuritySessionID;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/** Who works and where (scope coordinates), with the user's locale and time zone. */
public class UserContext implements Serializable {
    private final String _userId;
    private final ScopeCoordinates _scopeCoordinate;
    private final SecuritySessionID _securitySessionId;
    private Object _userGkey;

    public UserContext(String inUserId, ScopeCoordinates inScopeCoordinate) {
        _userId = inUserId;
        _scopeCoordinate = inScopeCoordinate;
        _securitySessionId = new SecuritySessionID(inUserId + "@" + inScopeCoordinate);
    }

    /** A context for the user of key inUserGkey and id inUserId, with no scope. */
    protected UserContext(Object inUserGkey, String inUserId) {
        this(inUserId, (ScopeCoordinates) null);
        _userGkey = inUserGkey;
    }

    public String getUserId() {
        return _userId;
    }

    public ScopeCoordinates getScopeCoordinate() {
        return _scopeCoordinate;
    }

    public Locale getUserLocale() {
        return Locale.ENGLISH;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public SecuritySessionID getSecuritySessionId() {
        return _securitySessionId;
    }

    @Override
    public String toString() {
        return "UserContext[" + _userId + " " + _scopeCoordinate + "]";
    }
}
