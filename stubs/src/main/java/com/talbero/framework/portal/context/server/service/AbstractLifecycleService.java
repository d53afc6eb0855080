/* Stand-in for the platform's com.talbero.framework.portal.context.server.service.AbstractLifecycleService, which is not in this tree. */
package com.talbero.framework.portal.context.server.service;

import com.talbero.framework.portal.context.server.IServerConfig;

/** A service started with the server: the start calls initialize on each such bean. */
public abstract class AbstractLifecycleService {
    public abstract void initialize(IServerConfig inConfig);

    /** Whether the start should stop when initialize fails. */
    public boolean abortOnInitError() {
        return true;
    }
}
