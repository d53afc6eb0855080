/*
 * Extends the framework menu bar so both tree providers come from session-local beans of the
 * current ZK request context, looked up again on every call rather than held in fields.
 */
package com.talbero.yard.zk.view;

import com.talbero.framework.ulc.server.application.menu.IMenuTreeProvider;
import com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZMenubar;
import com.talbero.yard.zk.navigation.ZXMLYardEditorMenuTreeProvider;

public class ZYardEditorMenuBar extends ZMenubar {

    protected INavigationTreeProvider getNavigationTreeProvider() {
            return (INavigationTreeProvider) ZkRequestContextFactory.currentZkRequestContext().getSessionLocalBean("navigationTreeProvider");

    }

    protected IMenuTreeProvider getMenuTreeProvider() {
            // Keyed by the provider class's bean id constant, unlike the literal name used above.
            return (IMenuTreeProvider) ZkRequestContextFactory.currentZkRequestContext().getSessionLocalBean(ZXMLYardEditorMenuTreeProvider.BEAN_ID);

    }

}
