package com.talbero.yard.zk;

import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.server.YardServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Assert;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApps;
import org.zkoss.zk.ui.util.ExecutionCleanup;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

/**
 * Serves the started program and runs a test's body inside the ZK execution that composes a page, as the page's
 * own event handlers would run (request context, desktop and components in place).
 */
public class InZk implements ExecutionCleanup {

    private static Server _server;
    private static Consumer<Execution> _body;
    private static Throwable _failure;

    /** The web app served: a copy of src/main/webapp, as commands write into it (map tiles). */
    public static java.nio.file.Path _webapp;

    /**
     * Idempotent: the first caller starts the server and later callers reuse it, so test classes
     * in one JVM share a single server and webapp copy.
     */
    public static synchronized void start() throws Exception {
        if (_server != null) {
            return;
        }
        // Commands write map tiles under the served webapp, so the tests serve a temporary copy
        // and src/main/webapp is left as it is.
        _webapp = java.nio.file.Files.createTempDirectory("webapp");
        org.apache.commons.io.FileUtils.copyDirectory(new java.io.File("src/main/webapp"), _webapp.toFile());
        // Set before the platform and the server start.
        System.setProperty("yard.webapp", _webapp.toString());
        YardPlatform.start();
        // Port 0 binds any free port; url() reads the bound port back from the first connector.
        _server = YardServer.createServer(0);
        _server.start();
        // The listener is registered by class rather than by instance, so the body and its failure
        // pass through static fields.
        WebApps.getCurrent().getConfiguration().addListener(InZk.class);
    }

    /**
     * Takes the body and clears it before running it, so it runs at most once, in the first
     * execution that ends after get() set it. A throw is recorded rather than raised, so get() can
     * rethrow it to the test.
     */
    @Override
    public void cleanup(Execution inExec, Execution inParent, List<Throwable> inErrs) {
        Consumer<Execution> body = _body;
        _body = null;
        if (body != null) {
            try {
                body.accept(inExec);
            } catch (Throwable e) {
                _failure = e;
            }
        }
    }

    /** GETs the page (path below /apex/), runs inBody (may be null) in its execution; returns the status and page. */
    public static String get(String inPath, Consumer<Execution> inBody) throws Throwable {
        // The body and failure are static, so get() calls must not overlap.
        _body = inBody;
        _failure = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url(inPath)).openConnection();
        // Redirects are not followed, so a redirect's status and Location header come back to the
        // caller.
        connection.setInstanceFollowRedirects(false);
        int code = connection.getResponseCode();
        String page;
        // Error responses are read from the error stream; if there is no stream, the page is
        // empty.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A failure in the body is rethrown unchanged, ahead of the composed check.
        if (_failure != null) {
            throw _failure;
        }
        // If the body is still set, no execution ended for this request and the body never ran.
        // With a null body this check always passes.
        Assert.assertNull("page not composed: " + inPath, _body);
        return code + " " + connection.getHeaderField("Location") + "\n" + page;
    }

    public static String url(String inPath) {
        // Absolute URLs pass through; anything else is taken as relative to /apex/ on the loopback
        // port.
        return inPath.startsWith("http") ? inPath : "http://127.0.0.1:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() + "/apex/" + inPath;
    }

    /** The composer of that class applied on the execution's desktop. */
    public static <T> T composer(Execution inExec, Class<T> inClass) {
        // Scans every component's attributes and returns the first instance found; the search
        // order follows getComponents().
        for (Component comp : inExec.getDesktop().getComponents()) {
            for (Object value : comp.getAttributes().values()) {
                if (inClass.isInstance(value)) {
                    return inClass.cast(value);
                }
            }
        }
        throw new AssertionError("no " + inClass.getSimpleName());
    }

    /** Presses the first button (OK, Yes) of the open message box. */
    public static void confirm() {
        // Reads the current execution, so this works only inside a body run by get().
        for (Component comp : org.zkoss.zk.ui.Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof org.zkoss.zul.impl.MessageboxDlg) {
                try {
                    ((org.zkoss.zul.impl.MessageboxDlg) comp).endModal(org.zkoss.zul.Messagebox.Button.OK);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("no message box");
    }
}
