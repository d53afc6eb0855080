/* Stand-in for the platform's com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider, which is not in this tree. */
package com.talbero.inventory.zk.view.icons.provider;

public interface IModelRenderProvider {
}
