/* Stand-in for the platform's com.talbero.framework.test.RestTester, which is not in this tree. */
package com.talbero.framework.test;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

/** Serves the JAX-RS resources of some packages on a local HTTP server for a test, and a client resource to call them. */
public class RestTester {
    private final String[] _packages;
    private HttpServer _server;
    private String _baseUri;
    private Client _client;

    public RestTester(String[] inResourcePackages) {
        _packages = inResourcePackages.clone();
    }

    public void setUp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        _baseUri = "http://localhost:" + port + "/";
        _server = HttpServerFactory.create(_baseUri, new PackagesResourceConfig(_packages));
        _server.start();
        _client = Client.create();
    }

    public void tearDown() throws IOException {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
        if (_client != null) {
            _client.destroy();
            _client = null;
        }
    }

    /** The root resource of the served packages. */
    public WebResource resource() {
        if (_client == null) {
            throw new IllegalStateException("RestTester.setUp() was not called");
        }
        return _client.resource(_baseUri);
    }
}
