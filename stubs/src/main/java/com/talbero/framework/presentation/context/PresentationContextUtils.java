/* Stand-in for the platform's com.talbero.framework.presentation.context.PresentationContextUtils, which is not in this tree. */
package com.talbero.framework.presentation.context;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Finds the request context of the current UI request. */
public class PresentationContextUtils {

    private static final ThreadLocal<RequestContext> THREAD_CONTEXT = new ThreadLocal<>();

    private PresentationContextUtils() {
    }

    /**
     * The context of the current ZK request; outside of one, the context held by the thread, made on first use for
     * the thread's user (as the platform binds one to each thread serving a user); null when the thread has no user.
     */
    public static RequestContext getRequestContext() {
        RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
        if (rc != null) {
            return rc;
        }
        rc = THREAD_CONTEXT.get();
        if (rc == null && ContextHelper.getThreadUserContext() != null) {
            rc = new ThreadRequestContext();
            THREAD_CONTEXT.set(rc);
        }
        return rc;
    }

    /** The request context of a thread serving its user outside a ZK request: attributes and local beans kept with it. */
    static class ThreadRequestContext implements IRichUiRequestContext {
        private final Map<String, Object> _attributes = new HashMap<>();
        private final Map<String, Object> _localBeans = new HashMap<>();

        @Override
        public UserContext getUserContext() {
            return ContextHelper.getThreadUserContext();
        }

        @Override
        public MessageTranslator getMessageTranslator() {
            UserContext uc = getUserContext();
            return MessageTranslator.forLocale(uc == null || uc.getUserLocale() == null ? Locale.getDefault() : uc.getUserLocale());
        }

        @Override
        public Object getBean(String inBeanName) {
            return PortalApplicationContext.getBean(inBeanName);
        }

        @Override
        public Object getAttribute(String inName) {
            return _attributes.get(inName);
        }

        @Override
        public void setAttribute(String inName, Object inValue) {
            _attributes.put(inName, inValue);
        }

        @Override
        public URL getApplicationUrl() {
            return null;
        }

        @Override
        public Object getSessionLocalBean(String inBeanName) {
            return _localBeans.computeIfAbsent(inBeanName, this::getBean);
        }

        private HttpServletRequest _request;

        /** The request the thread serves for its user: its session's attributes are this context's attributes. */
        @Override
        public HttpServletRequest getHttpServletRequest() {
            if (_request == null) {
                // Unlike a container's HttpSession, only getAttribute, setAttribute,
                // removeAttribute and toString work here. Every other call throws, equals and
                // hashCode included, since Proxy routes them to this handler.
                HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                        (inProxy, inMethod, inArgs) -> {
                            switch (inMethod.getName()) {
                                case "getAttribute": return _attributes.get(inArgs[0]);
                                case "setAttribute":
                                    _attributes.put((String) inArgs[0], inArgs[1]);
                                    return null;
                                case "removeAttribute":
                                    _attributes.remove(inArgs[0]);
                                    return null;
                                case "toString": return "thread session";
                                default: throw new UnsupportedOperationException(inMethod.getName());
                            }
                        });
                // Unlike a container's HttpServletRequest, only getSession (with or without its
                // flag) and toString work; every other call throws.
                _request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                        (inProxy, inMethod, inArgs) -> {
                            switch (inMethod.getName()) {
                                case "getSession": return session;
                                case "toString": return "thread request";
                                default: throw new UnsupportedOperationException(inMethod.getName());
                            }
                        });
            }
            return _request;
        }
    }
}
