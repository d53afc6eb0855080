/* Stand-in for the platform's ZK session lifecycle listener of an application (e.g. bean "zkYardSessionLifecycleListener"), which is not in this tree. */
package com.talbero.framework.zk.server;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import org.zkoss.zk.ui.Session;

/**
 * Starts an application's ZK session: the session keeps the user it was opened for, so its later requests run as him.
 */
public class ZSessionLifecycleListener {

    public void sessionStarted(Session inSession) {
        UserContext user = ContextHelper.getThreadUserContext();
        if (inSession.getAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR) == null && user != null) {
            inSession.setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, user);
        }
    }
}
