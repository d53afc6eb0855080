/*
 * Starts the platform and serves it on a Jetty server, then checks that a GET of /apex/ on the
 * loopback address answers 200 with a body containing "Yard".
 */
package com.talbero.framework.server;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Assert;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The start: the bean context loads and the front page answers.
 */
public class YardServerTest {

    @Test
    public void testFrontPageAnswers() throws Exception {
        YardPlatform.start();
        // Port 0 lets the system pick a free port; the real port is read back from the first
        // connector after start.
        Server server = YardServer.createServer(0);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/apex/").openConnection();
            Assert.assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                Assert.assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Yard"));
            }
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running and
            // holding its port.
            server.stop();
        }
    }
}
