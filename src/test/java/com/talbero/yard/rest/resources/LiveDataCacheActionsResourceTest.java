/*
 * Starts the yard platform and an embedded Jetty server on a free port once for the class, then
 * POSTs to the `diagnostics/datacacheactions` endpoints as user `admin`. After each call, the test
 * checks the response text, then reads the live positionable cache straight from the cache
 * provider bean. The test writes a yard with one container and enables live data caching. It then
 * runs clear, reset, clear-and-stop and rebuild in an order where each step's check relies on the
 * step before.
 */
package com.talbero.yard.rest.resources;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.server.YardServer;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** The diagnostics/datacacheactions REST resource, through HTTP on the started server. */
public class LiveDataCacheActionsResourceTest extends BaseN4Test {

    /**
     * Shared by the class: started in `startServer`, and stopped after all tests.
     */
    private static Server _server;

    @BeforeClass
    public static void startServer() throws Exception {
        YardPlatform.start();
        // Port 0 lets the system choose a free port; `post` reads the port actually bound from the
        // first connector.
        _server = YardServer.createServer(0);
        _server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.stop();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    private static String post(String inPath) throws Exception {
        int port = ((ServerConnector) _server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/apex/rest/diagnostics/datacacheactions/" + inPath)
                .openConnection();
        connection.setRequestMethod("POST");
        // The `x-user-id` header names the user; responses echo it, as in `[USER: admin]`.
        connection.setRequestProperty("x-user-id", "admin");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        int status = connection.getResponseCode();
        // Successful responses are read from the input stream and failed ones from the error
        // stream, which may be null. The result is `status body`, for example `200
        // LABEL_NODE_CACHE_STATUS_ACTIVE`.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static IYardCacheProvider provider() {
        return (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
    }

    /** Clear, reset, clear and stop; caches, status, integrity logs; rebuild by groups. */
    @Test
    public void cachesAreClearedResetReportedAndRebuilt() throws Exception {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        Long yardGkey = session().openAndGet(() -> {
            ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
            Long gkey = ContextHelper.getThreadYard().getYrdGkey();
            Assert.assertTrue(provider().getLivePositionableCache(gkey, true).isPresent());
            return gkey;
        });
        String caches = post("getNodeLiveDataCaches?nodeName=n1&nodeYardGkeys=[" + yardGkey + "]");
        Assert.assertTrue(caches, caches.contains("\"cacheEntityName\":\"LivePositionable\""));
        Assert.assertTrue(post("getNodeCacheIntegrityCheckLogs").contains("[Cache: LivePositionable] [Yard: " + yardGkey + "]"));
        // Clear must empty the cache before reset can show it coming back.
        Assert.assertTrue(post("clear").startsWith("200 "));
        Assert.assertFalse(provider().getLivePositionableCache(yardGkey, false).isPresent());
        Assert.assertTrue(post("reset").contains("Reset Cache: [Cache-Type: BUILT_IN] [USER: admin]"));
        Assert.assertTrue(provider().getLivePositionableCache(yardGkey, false).isPresent());
        Assert.assertEquals("200 LABEL_NODE_CACHE_STATUS_ACTIVE", post("getNodeCacheStatus?nodeName=n1&nodeIpAddress=127.0.0.1&nodeYardGkeys=[" + yardGkey + "]"));
        // Empties the cache again, so that the rebuild has something to restore.
        post("clearAndStopConsumer");
        Assert.assertFalse(provider().getLivePositionableCache(yardGkey, false).isPresent());
        Assert.assertTrue(post("rebuildDataCacheBasedOnGroups").contains("[USER: admin]"));
        Assert.assertTrue(provider().getLivePositionableCache(yardGkey, false).isPresent());
    }
}
