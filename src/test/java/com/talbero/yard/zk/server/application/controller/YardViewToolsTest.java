/*
 * Tests ZK yard views in process through InZk.get, whose callback gets the Execution of the
 * rendered page so tests can read desktop attributes and send events directly. setUp stores one
 * block, T1, through the facade with sections added by addSections, and keeps the gkeys of the
 * block and its row 1 for every test. Two tests then use the session id and desktop id captured in
 * the callback to post to the ZK update servlet (zkau) over HTTP, either to poll for updates or to
 * remove the desktop.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.view.canvas.ZCanvas;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.zk.server.application.view.YardToolbar;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menuitem;

import com.talbero.cache.NavisCacheEntryEvent;
import com.talbero.yard.cache.IYardMapCacheEntryListener;

import javax.cache.Cache;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;

/** Live updates of the views, their planning tools and the units' context menu. */
public class YardViewToolsTest {

    /**
     * Gkey of row 1 of block T1; the section and scan views are opened on it.
     */
    private static Serializable _row;
    private static Serializable _block;

    @BeforeClass
    public static void setUp() throws Exception {
        // Starts the ZK setup that the InZk.get calls in every test rely on.
        InZk.start();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        // The nanoTime suffix gives a new model name on every run.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("VT" + System.nanoTime(), ContextHelper.getThreadYard());
        Serializable blockGkey = facade.createOrUpdateStackBlock(ContextHelper.getThreadUserContext(), mc, model.getAbnGkey(), null,
                YardBizFacadeTest.blockChanges("T1"), 0.0, 0.0);
        YardBizFacadeTest.addSections(facade, ContextHelper.getThreadUserContext(), mc, blockGkey, 1, 2);
        _row = YardSection.findYardSectionFromBlockGkeyAndRowIndex(blockGkey, 1).getAbnGkey();
        _block = blockGkey;
    }

    private static <T> T find(Execution inExec, Class<T> inClass) {
        // Returns the first component on the page's desktop that is of inClass, or null when none
        // is, which the right-click test uses to see that no menu opened.
        return inClass.cast(inExec.getDesktop().getComponents().stream().filter(inClass::isInstance).findFirst().orElse(null));
    }

    /** The scan view's toolbar starts on the pointer; a tool clicked becomes the view's tool and cursor, which a view opened after it leaves alone. */
    @Test
    public void testToolbarSelectsTool() throws Throwable {
        // A one-element array lets the callback hand the cursor manager out to the code after it.
        CursorManager[] cursors = new CursorManager[1];
        InZk.get("redirect.zul?page=yardMultiSectionView.zul&entityPrimaryKeys=[" + _row + "]", inExec -> {
            Assert.assertEquals(ToolbarItem.POINTER_TOOL, inExec.getDesktop().getAttribute("selectedTool"));
            // The click is sent to the magnify item, found in the toolbar by its tool id.
            Events.sendEvent(new Event(Events.ON_CLICK, find(inExec, YardToolbar.class).getFellow(ToolbarItem.MAGNIFY_TOOL.getId())));
            Assert.assertEquals(ToolbarItem.MAGNIFY_TOOL, inExec.getDesktop().getAttribute("selectedTool"));
            cursors[0] = (CursorManager) inExec.getDesktop().getAttribute("cursorManager");
        });
        // A second scan view opened afterwards must leave the first view's cursor at LIST.
        InZk.get("redirect.zul?page=yardMultiSectionView.zul&entityPrimaryKeys=[" + _row + "]", inExec -> { });
        Assert.assertEquals(Cursor.LIST, cursors[0].getCurrentCursor());
    }

    /** A right click on the section with units selected opens their context menu; with none selected nothing opens. */
    @Test
    public void testRightClickOpensUnitActions() throws Throwable {
        InZk.get("redirect.zul?page=sectionView.zul&entityGkey=" + _row, inExec -> {
            Component canvas = find(inExec, ZCanvas.class);
            // A right click at (3, 4), sent as the JSON the canvas's invalid-click event carries.
            Object click = JSONValue.parse("{\"isRightClick\":true,\"x\":3,\"y\":4}");
            // With no unit selected, no Menuitem may appear.
            Events.sendEvent(new Event("onInvalidClick", canvas, click));
            Assert.assertNull(find(inExec, Menuitem.class));
            ((Set<Serializable>) inExec.getDesktop().getAttribute("ufvSelector")).add(4711L);
            Events.sendEvent(new Event("onInvalidClick", canvas, click));
            Assert.assertEquals("4711", find(inExec, Menuitem.class).getLabel());
        });
    }

    /** A live change of a stack published on the view's queue reaches that stack's observers with the browser's next poll. */
    @Test
    public void testPushUpdateReachesStackObserver() throws Throwable {
        // A thread-safe list, since the listener may add to it from a server request thread while
        // this loop reads it.
        List<Object> seen = new CopyOnWriteArrayList<>();
        String[] poll = new String[2];
        YardViewPushUpdateProxy[] proxy = new YardViewPushUpdateProxy[1];
        InZk.get("redirect.zul?page=blockPlan.zul&entityGkey=" + _block, inExec -> {
            proxy[0] = (YardViewPushUpdateProxy) inExec.getDesktop().getAttribute("pushUpdateProxy");
            // The dynamic proxy records the first argument of every listener call, which here is
            // the cache entry event.
            proxy[0].addStackObserver("S9", (IYardMapCacheEntryListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{IYardMapCacheEntryListener.class}, (inProxy, inMethod, inArgs) -> seen.add(inArgs[0])));
            // The poll goes to the zkau path with the page's session id, and its body names the
            // desktop with a dummy command.
            poll[0] = "zkau;jsessionid=" + ((javax.servlet.http.HttpSession) inExec.getSession().getNativeSession()).getId();
            poll[1] = "dtid=" + inExec.getDesktop().getId() + "&cmd_0=dummy";
        });
        // A Cache proxy that returns null for every call; the event only needs a source.
        Cache cache = (Cache) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Cache.class}, (inProxy, inMethod, inArgs) -> null);
        proxy[0].update(new NavisCacheEntryEvent<>(cache, "S9", Collections.emptySet()));
        // update does not reach the observer at once; delivery waits for the browser's next
        // request.
        Assert.assertTrue(seen.isEmpty());
        // Up to 50 polls 100 ms apart, about 5 seconds, stopping once the listener has seen an
        // event.
        for (int i = 0; i < 50 && seen.isEmpty(); i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(InZk.url(poll[0])).openConnection();
            post.setDoOutput(true);
            // Each request gets a new ZK-SID (1, 2, 3, …).
            post.setRequestProperty("ZK-SID", String.valueOf(i + 1));
            post.getOutputStream().write(poll[1].getBytes());
            // Reading the response code sends the request and waits for it to finish.
            post.getResponseCode();
            Thread.sleep(100);
        }
        Assert.assertEquals("S9", ((NavisCacheEntryEvent) seen.get(0)).getKey());
    }

    /** Leaving a block view removes its desktop, and with it the desktop's update queue. */
    @Test
    public void testDesktopCleanupRemovesUpdateQueue() throws Throwable {
        String[] ids = new String[2];
        InZk.get("redirect.zul?page=blockPlan.zul&entityGkey=" + _block, inExec -> {
            ids[0] = "zkau;jsessionid=" + ((javax.servlet.http.HttpSession) inExec.getSession().getNativeSession()).getId();
            ids[1] = inExec.getDesktop().getId();
        });
        HttpURLConnection post = (HttpURLConnection) new URL(InZk.url(ids[0])).openConnection();
        post.setDoOutput(true);
        // rmDesktop asks ZK to remove the desktop whose id was captured during the render.
        post.getOutputStream().write(("dtid=" + ids[1] + "&cmd_0=rmDesktop").getBytes());
        post.getResponseCode();
        // The queue name is "UpdateQueue_" plus the desktop id, and it must be gone at application
        // scope when a later page renders.
        InZk.get("index.zul", inExec -> Assert.assertFalse(EventQueues.exists("UpdateQueue_" + ids[1], EventQueues.APPLICATION)));
    }
}
