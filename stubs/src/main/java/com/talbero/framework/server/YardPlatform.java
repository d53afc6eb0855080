/* Stand-in for the platform's start-up: one bean context, the scope from yard-server.properties, the yard module's start-up hooks. */
package com.talbero.framework.server;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.server.IServerConfig;
import com.talbero.framework.portal.context.server.service.AbstractLifecycleService;
import com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer;
import com.talbero.framework.util.scope.ScopeCoordinates;
import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Brings up what the platform gives the yard module before it serves anything. The start and the tests call {@link #start()}.
 */
public class YardPlatform {

    public static synchronized ClassPathXmlApplicationContext start() {
        if (_context == null) {
            _context = new ClassPathXmlApplicationContext("platform-beans.xml", "yard-beans.xml");
            _context.registerShutdownHook();
            PortalApplicationContext.setContext(_context);
            createScope(loadSettings());
            runStartupHooks();
            LOGGER.info("bean context loaded: " + _context.getBeanDefinitionCount() + " beans");
        }
        return _context;
    }

    private static Properties loadSettings() {
        Properties settings = new Properties();
        try (InputStream in = YardPlatform.class.getClassLoader().getResourceAsStream("yard-server.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read yard-server.properties", e);
        }
        return settings;
    }

    /** The operator, complex, facility and yard the platform always has, and the signed-in user scoped to them. */
    private static void createScope(Properties inSettings) {
        Operator opr = Operator.findOrCreateOperator(inSettings.getProperty("operator"), inSettings.getProperty("operator"));
        Complex cpx = Complex.findOrCreateComplex(inSettings.getProperty("complex"), inSettings.getProperty("complex"), opr,
                inSettings.getProperty("timezone"));
        RoutingPoint point = RoutingPoint.findOrCreateRoutingPoint(inSettings.getProperty("routingPoint"), inSettings.getProperty("routingPoint"));
        Facility fcy = Facility.findOrCreateFacility(inSettings.getProperty("facility"), inSettings.getProperty("facility"), cpx, point);
        Yard yrd = Yard.findOrCreateYard(inSettings.getProperty("yard"), inSettings.getProperty("yard"), fcy);
        ContextHelper.setDefaultUserContext(new UserContext(inSettings.getProperty("user"),
                new ScopeCoordinates(new Long[]{opr.getOprGkey(), cpx.getCpxGkey(), fcy.getFcyGkey(), yrd.getYrdGkey()})));
    }

    private static void runStartupHooks() {
        for (AbstractBeanFactoryPostInitializer hook : _context.getBeansOfType(AbstractBeanFactoryPostInitializer.class).values()) {
            hook.postInitialize(_context);
        }
        for (AbstractSessionFactoryPostInitializer hook : _context.getBeansOfType(AbstractSessionFactoryPostInitializer.class).values()) {
            hook.postInitialize(_context);
        }
        IServerConfig config = new IServerConfig() { };
        for (AbstractLifecycleService service : _context.getBeansOfType(AbstractLifecycleService.class).values()) {
            service.initialize(config);
        }
    }

    private static ClassPathXmlApplicationContext _context;
    private static final Logger LOGGER = Logger.getLogger(YardPlatform.class);
}
