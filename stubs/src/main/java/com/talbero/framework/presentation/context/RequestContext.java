/* Stand-in for the platform's com.talbero.framework.presentation.context.RequestContext, which is not in this tree. */
package com.talbero.framework.presentation.context;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

import javax.servlet.http.HttpServletRequest;
import java.net.URL;
import java.util.Locale;

/** What a UI request can reach: the user, his translator, beans and request-scoped attributes. */
public interface RequestContext {

    UserContext getUserContext();

    MessageTranslator getMessageTranslator();

    Object getBean(String inBeanName);

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    /** The URL the application is served at (scheme, host, port and context path); null when unknown. */
    URL getApplicationUrl();

    /** The user's locale: that of his translator. */
    default Locale getLocale() {
        return getMessageTranslator().getLocale();
    }

    /** The dictionary of field definitions (bean "metafieldDictionary"). */
    default IMetafieldDictionary getIMetafieldDictionary() {
        return (IMetafieldDictionary) getBean("metafieldDictionary");
    }

    /** The HTTP request being served (that of the current ZK execution); null outside a request. */
    default HttpServletRequest getHttpServletRequest() {
        Execution execution = Executions.getCurrent();
        Object request = execution == null ? null : execution.getNativeRequest();
        return request instanceof HttpServletRequest ? (HttpServletRequest) request : null;
    }
}
