/* Stand-in for the platform's com.talbero.framework.portal.context.server.IResetCacheDelegateSupplier, which is not in this tree. */
package com.talbero.framework.portal.context.server;

public interface IResetCacheDelegateSupplier {
}
