/* Stand-in for the platform's implementation of IUserAuthenticationPersistentLoginBizFacade (bean "userAuthenticationPersistentLoginManager"). */
package com.talbero.security.authentication;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues a random token per request and remembers which user context it was issued for.
 */
public class UserAuthenticationPersistentLoginManager implements IUserAuthenticationPersistentLoginBizFacade {

    private final Map<String, UserContext> _tokens = new ConcurrentHashMap<>();

    @Override
    public String createETokenForCurrentSession(UserContext inUserContext, MessageCollector inMessageCollector) {
        String token = UUID.randomUUID().toString();
        if (inUserContext != null) {
            _tokens.put(token, inUserContext);
        }
        return token;
    }
}
