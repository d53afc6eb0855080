/* Stand-in for the platform's com.talbero.security.authentication.IUserAuthenticationPersistentLoginBizFacade, which is not in this tree. */
package com.talbero.security.authentication;

public interface IUserAuthenticationPersistentLoginBizFacade {
}
