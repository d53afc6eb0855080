/* Stand-in for the platform's front page: signs in the start's user and shows the yard module's navigation. */
package com.talbero.framework.server;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treechildren;
import org.zkoss.zul.Treeitem;

import java.util.HashMap;
import java.util.List;

/**
 * index.zul: one tree per navigation definition in the bean context; choosing an item runs its command.
 */
public class FrontPageComposer extends GenericForwardComposer<Component> {

    @Override
    public void doAfterCompose(Component inComp) throws Exception {
        super.doAfterCompose(inComp);
        Sessions.getCurrent().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, ContextHelper.getThreadUserContext());
        for (XMLNavigationTreeProvider provider :
                PortalApplicationContext.getApplicationContext().getBeansOfType(XMLNavigationTreeProvider.class).values()) {
            Tree tree = new Tree();
            tree.appendChild(new Treechildren());
            addNodes(tree.getTreechildren(), provider.getRoots());
            tree.addEventListener(Events.ON_SELECT, inEvent -> {
                String command = tree.getSelectedItem().getValue();
                // unselected again, so that the item opens its view again when chosen again
                tree.clearSelection();
                if (command != null) {
                    ZFrameworkUtils.executeCommand(command, new HashMap<>());
                }
            });
            inComp.appendChild(tree);
        }
    }

    private static void addNodes(Treechildren inParent, List<XMLNavigationTreeProvider.Node> inNodes) {
        for (XMLNavigationTreeProvider.Node node : inNodes) {
            Treeitem item = new Treeitem(node.getLabel(), node.getCommandId());
            inParent.appendChild(item);
            if (!node.getChildren().isEmpty()) {
                item.appendChild(new Treechildren());
                addNodes(item.getTreechildren(), node.getChildren());
            }
        }
    }
}
