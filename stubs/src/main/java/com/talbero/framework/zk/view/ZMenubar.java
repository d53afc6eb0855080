/* Stand-in for the platform's com.talbero.framework.zk.view.ZMenubar, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.ulc.server.application.menu.IMenuTreeProvider;
import com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider;
import com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider;
import com.talbero.framework.zk.server.ZSessionLifecycleListener;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menu;
import org.zkoss.zul.Menubar;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

import java.util.HashMap;
import java.util.List;

/**
 * A menu bar built, when created, from the menu tree and then the navigation tree its subclass
 * provides (XML trees of nodes with id, label and command): nodes with children become menus, the
 * others items that run their command bean.
 */
public class ZMenubar extends Menubar {

    public ZMenubar() {
        addEventListener(Events.ON_CREATE, inEvent -> build());
    }

    protected INavigationTreeProvider getNavigationTreeProvider() {
        return null;
    }

    protected IMenuTreeProvider getMenuTreeProvider() {
        return null;
    }

    /** (Re)builds the menus from the providers; a navigation naming a session lifecycle listener starts it for the session. */
    public void build() {
        getChildren().clear();
        addNodes(this, roots(getMenuTreeProvider()));
        INavigationTreeProvider navigation = getNavigationTreeProvider();
        addNodes(this, roots(navigation));
        String listener = navigation instanceof XMLNavigationTreeProvider
                ? ((XMLNavigationTreeProvider) navigation).getSessionLifecyleListenerBeanIdForApp() : null;
        if (listener != null) {
            ((ZSessionLifecycleListener) ZkRequestContextFactory.currentZkRequestContext().getSessionLocalBean(listener))
                    .sessionStarted(Sessions.getCurrent());
        }
    }

    private static List<XMLNavigationTreeProvider.Node> roots(Object inProvider) {
        return inProvider instanceof XMLNavigationTreeProvider ? ((XMLNavigationTreeProvider) inProvider).getRoots() : null;
    }

    private static void addNodes(Component inParent, List<XMLNavigationTreeProvider.Node> inNodes) {
        if (inNodes == null) {
            return;
        }
        for (final XMLNavigationTreeProvider.Node node : inNodes) {
            if (!node.getChildren().isEmpty()) {
                Menu menu = new Menu(node.getLabel());
                Menupopup popup = new Menupopup();
                menu.appendChild(popup);
                addNodes(popup, node.getChildren());
                inParent.appendChild(menu);
            } else {
                Menuitem item = new Menuitem(node.getLabel());
                if (node.getCommandId() != null) {
                    item.addEventListener(Events.ON_CLICK,
                            inEvent -> ZFrameworkUtils.executeCommand(node.getCommandId(), new HashMap<>()));
                } else {
                    item.setDisabled(true);
                }
                inParent.appendChild(item);
            }
        }
    }
}
