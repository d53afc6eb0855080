/* Stand-in for the platform's com.talbero.security.authentication.IUserAuthenticationPersistentLoginBizFacade, which is not in this tree. */
package com.talbero.security.authentication;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/**
 * Issues login tokens that let a page opened elsewhere continue the user's session
 * (bean "userAuthenticationPersistentLoginManager").
 */
public interface IUserAuthenticationPersistentLoginBizFacade {

    String createETokenForCurrentSession(UserContext inUserContext, MessageCollector inMessageCollector);
}
