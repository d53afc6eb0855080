/* Stand-in for the platform's com.talbero.extension.portal.IExtensionBizFacade, which is not in this tree. */
package com.talbero.extension.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.message.MessageCollector;

/**
 * Business services on code extensions (bean "extensionBizFacade").
 */
public interface IExtensionBizFacade {

    /** The extension query limited to the extensions the user may see. */
    DomainQuery decorateDqWithAllowdExtensions(UserContext inUserContext, MessageCollector inMessageCollector, DomainQuery inQuery);
}
