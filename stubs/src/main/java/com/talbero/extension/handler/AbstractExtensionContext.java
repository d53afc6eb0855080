/* Stand-in for the platform's com.talbero.extension.handler.AbstractExtensionContext, which is not in this tree. */
package com.talbero.extension.handler;

import com.talbero.framework.portal.UserContext;

/**
 * What a code extension handler passes to the extension it runs: at least the user it runs for.
 */
public abstract class AbstractExtensionContext {

    private final UserContext _userContext;

    protected AbstractExtensionContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public UserContext getUserContext() {
        return _userContext;
    }
}
