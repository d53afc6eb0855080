/* Stand-in for the platform's com.talbero.framework.portal.context.server.IServerConfig, which is not in this tree. */
package com.talbero.framework.portal.context.server;

/** The configuration of the server being started, handed to the lifecycle services. */
public interface IServerConfig {
}
