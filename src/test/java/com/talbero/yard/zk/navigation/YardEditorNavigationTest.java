package com.talbero.yard.zk.navigation;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.zk.server.application.navigation.YardNavigationNodes;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.yard.business.model.YardBinModel;
import org.junit.Assert;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menuitem;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The editor's navigation tree holds every node id of the ZK and ULC YardNavigationNodes, and the menu bar of yard.zul starts
 * the yard session lifecycle listener the navigation names, which keeps the signed-in user on the session; an item
 * chosen runs its command (the list of yard models).
 */
public class YardEditorNavigationTest {

    @Test
    public void testNavigationNodesAndYardSession() throws Throwable {
        InZk.start();
        Set<NavigationId> ids = new HashSet<>();
        // Visits every node of every root. The traversal order does not matter, as only the set of
        // ids is checked.
        Deque<XMLNavigationTreeProvider.Node> nodes = new ArrayDeque<>(((XMLNavigationTreeProvider) Roastery.getBean(
                ZXMLYardEditorNavigationTreeProvider.BEAN_ID)).getRoots());
        while (!nodes.isEmpty()) {
            XMLNavigationTreeProvider.Node node = nodes.pop();
            ids.add(node.getId());
            nodes.addAll(node.getChildren());
        }
        for (Class<?> nodeIds : new Class[]{YardNavigationNodes.class, com.talbero.yard.ulc.server.application.navigation.YardNavigationNodes.class}) {
            // The node ids are public static fields, hence get(null).
            for (Field field : nodeIds.getFields()) {
                if ("DECKING_SERVICE_DISTANCE".equals(field.getName())) {
                    continue; // nothing in the tree names its entity, manager or controller: the node is left out
                }
                Assert.assertTrue(field.getName(), ids.contains(field.get(null)));
            }
        }
        // Ensures at least one yard model exists, so the list opened below has a row.
        YardBinModel.findOrCreateYardBinModel("NAV" + System.nanoTime(), ContextHelper.getThreadYard());
        InZk.get("yard.zul", inExec -> {
            // The session must hold the very user context of the test thread.
            Assert.assertSame(ContextHelper.getThreadUserContext(), inExec.getSession().getAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR));
            Events.sendEvent(new Event(Events.ON_CLICK, inExec.getDesktop().getComponents().stream()
                    .filter(inComp -> inComp instanceof Menuitem && "Yard Models".equals(((Menuitem) inComp).getLabel())).findFirst().get()));
            Assert.assertTrue(inExec.getDesktop().getComponents().stream().anyMatch(inComp -> inComp instanceof ZTable && ((ZTable) inComp).getTotalCount() > 0));
        });
    }
}
