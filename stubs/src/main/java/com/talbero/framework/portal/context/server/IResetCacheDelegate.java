/* Stand-in for the platform's com.talbero.framework.portal.context.server.IResetCacheDelegate, which is not in this tree. */
package com.talbero.framework.portal.context.server;

public interface IResetCacheDelegate {
}
