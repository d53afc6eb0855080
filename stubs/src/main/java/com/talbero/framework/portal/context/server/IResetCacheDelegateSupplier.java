/* Stand-in for the platform's com.talbero.framework.portal.context.server.IResetCacheDelegateSupplier, which is not in this tree. */
package com.talbero.framework.portal.context.server;

import java.util.function.Supplier;

/** Supplies the reset cache delegate of this node (bean "resetCacheDelegateSupplier"). */
public interface IResetCacheDelegateSupplier extends Supplier<IResetCacheDelegate> {
}
