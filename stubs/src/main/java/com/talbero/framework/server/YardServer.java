/* Stand-in for the platform server that hosts the yard module: loads the bean context, creates the scope, runs the start-up hooks, serves ZK and REST. */
package com.talbero.framework.server;

import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.zkoss.zk.au.http.DHtmlUpdateServlet;
import org.zkoss.zk.ui.http.DHtmlLayoutServlet;
import org.zkoss.zk.ui.http.HttpSessionListener;

/**
 * Starts the yard module as the platform would: {@code mvn exec:java} from the project root, then
 * http://127.0.0.1:8280/apex (port from the system property {@code yard.port}).
 */
public class YardServer {

    public static void main(String[] inArgs) throws Exception {
        BasicConfigurator.configure();
        // the platform's live data caching setting, on unless -Dframework.liveDataCaching=false (the NGPC views need it)
        new ConfigProvider().persistConfigSetting(null, FrameworkConfig.ENABLE_LIVE_DATA_CACHING,
                FrameworkPresentationUtils.isLiveDataCachingEnabled(), 1, null);
        YardPlatform.start();
        Server server = createServer(Integer.getInteger("yard.port", 8280));
        server.start();
        LOGGER.info("yard module serving http://127.0.0.1:" + Integer.getInteger("yard.port", 8280) + "/apex");
        server.join();
    }

    public static Server createServer(int inPort) {
        Server server = new Server(inPort);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/apex");
        context.setResourceBase(System.getProperty("yard.webapp", "src/main/webapp"));
        context.setWelcomeFiles(new String[]{"index.zul"});
        context.addEventListener(new HttpSessionListener());
        ServletHolder layout = new ServletHolder("zkLoader", DHtmlLayoutServlet.class);
        layout.setInitParameter("update-uri", "/zkau");
        layout.setInitOrder(1);
        context.addServlet(layout, "*.zul");
        context.addServlet(new ServletHolder("auEngine", DHtmlUpdateServlet.class), "/zkau/*");
        ServletHolder rest = new ServletHolder("rest", ServletContainer.class);
        rest.setInitParameter("com.sun.jersey.config.property.resourceConfigClass", "com.sun.jersey.api.core.ClassNamesResourceConfig");
        rest.setInitParameter("com.sun.jersey.config.property.classnames",
                "com.talbero.yard.rest.resources.YardBizFacadeResource;com.talbero.yard.rest.resources.LiveDataCacheActionsResource");
        context.addServlet(rest, "/rest/*");
        ServletHolder files = new ServletHolder("default", DefaultServlet.class);
        files.setInitParameter("welcomeServlets", "true");
        context.addServlet(files, "/");
        server.setHandler(context);
        server.setStopAtShutdown(true);
        return server;
    }

    private static final Logger LOGGER = Logger.getLogger(YardServer.class);
}
