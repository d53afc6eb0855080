/* Stand-in for the platform's com.talbero.framework.zk.server.context.ZkRequestContextFactory, which is not in this tree. */
package com.talbero.framework.zk.server.context;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;

/** Makes the request context of the current ZK execution. */
public class ZkRequestContextFactory {

    /** The session attribute holding the logged in user's UserContext. */
    public static final String USER_CONTEXT_ATTR = ZkRequestContext.USER_CONTEXT_ATTR;

    private ZkRequestContextFactory() {
    }

    /** The context of the current ZK execution, or null when called outside of one. */
    public static ZkRequestContext currentZkRequestContext() {
        Execution exec = Executions.getCurrent();
        if (exec == null) {
            return null;
        }
        Session session = exec.getSession();
        String url = exec.getScheme() + "://" + exec.getServerName() + ":" + exec.getServerPort() + exec.getContextPath();
        return new ZkRequestContext(session, url);
    }
}
