/* Stand-in for the platform's com.talbero.framework.portal.DefaultUserContextProvider, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.portal.context.UserContextUtils;

/** Supplies user contexts for work not done on behalf of a logged-in user. */
public class DefaultUserContextProvider {
    public UserContext getSystemUserContext() {
        return UserContextUtils.getSystemUserContext();
    }
}
