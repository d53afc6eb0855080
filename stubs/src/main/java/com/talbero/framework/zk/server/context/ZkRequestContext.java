/* Stand-in for the platform's com.talbero.framework.zk.server.context.ZkRequestContext, which is not in this tree. */
package com.talbero.framework.zk.server.context;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import org.zkoss.zk.ui.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The request context of a ZK session: attributes and session-local beans are kept in the ZK session. */
public class ZkRequestContext implements IRichUiRequestContext {

    static final String USER_CONTEXT_ATTR = "userContext";
    private static final String LOCAL_BEANS_ATTR = ZkRequestContext.class.getName() + ".localBeans";

    private final Session _session;
    private final String _applicationUrl;

    ZkRequestContext(Session inSession, String inApplicationUrl) {
        _session = inSession;
        _applicationUrl = inApplicationUrl;
    }

    @Override
    public UserContext getUserContext() {
        Object uc = _session == null ? null : _session.getAttribute(USER_CONTEXT_ATTR);
        return uc instanceof UserContext ? (UserContext) uc : ContextHelper.getThreadUserContext();
    }

    @Override
    public MessageTranslator getMessageTranslator() {
        UserContext uc = getUserContext();
        Locale locale = uc == null || uc.getUserLocale() == null ? Locale.getDefault() : uc.getUserLocale();
        return MessageTranslator.forLocale(locale);
    }

    @Override
    public Object getBean(String inBeanName) {
        return PortalApplicationContext.getBean(inBeanName);
    }

    @Override
    public Object getAttribute(String inName) {
        return _session == null ? null : _session.getAttribute(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        if (_session != null) {
            _session.setAttribute(inName, inValue);
        }
    }

    @Override
    public URL getApplicationUrl() {
        try {
            return _applicationUrl == null ? null : new URL(_applicationUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getSessionLocalBean(String inBeanName) {
        Map<String, Object> beans = (Map<String, Object>) getAttribute(LOCAL_BEANS_ATTR);
        if (beans == null) {
            beans = new HashMap<>();
            setAttribute(LOCAL_BEANS_ATTR, beans);
        }
        return beans.computeIfAbsent(inBeanName, this::getBean);
    }
}
