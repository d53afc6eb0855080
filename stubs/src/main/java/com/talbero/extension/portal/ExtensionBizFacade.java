/* Stand-in for the platform's implementation of IExtensionBizFacade (bean "extensionBizFacade"). */
package com.talbero.extension.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.message.MessageCollector;

/**
 * Extension services. No extension type is restricted to particular users on this platform, so a user may see
 * every extension the query finds and the query is answered unchanged.
 */
public class ExtensionBizFacade implements IExtensionBizFacade {

    @Override
    public DomainQuery decorateDqWithAllowdExtensions(UserContext inUserContext, MessageCollector inMessageCollector, DomainQuery inQuery) {
        return inQuery;
    }
}
