/* Stand-in for the platform's com.talbero.framework.presentation.context.PresentationContextUtils, which is not in this tree. */
package com.talbero.framework.presentation.context;

import com.talbero.framework.zk.server.context.ZkRequestContextFactory;

/** Finds the request context of the current UI request. */
public class PresentationContextUtils {

    private PresentationContextUtils() {
    }

    /** The context of the current ZK request, or null outside of one. */
    public static RequestContext getRequestContext() {
        return ZkRequestContextFactory.currentZkRequestContext();
    }
}
