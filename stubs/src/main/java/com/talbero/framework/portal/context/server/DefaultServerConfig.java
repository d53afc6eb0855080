/* Stand-in for the platform's com.talbero.framework.portal.context.server.DefaultServerConfig, which is not in this tree. */
package com.talbero.framework.portal.context.server;

import com.talbero.framework.business.atoms.ServerModeEnum;

/** The configuration of a server started in a given mode. */
public class DefaultServerConfig implements IServerConfig {
    private final ServerModeEnum _serverMode;

    public DefaultServerConfig(ServerModeEnum inServerMode) {
        _serverMode = inServerMode;
    }
}
