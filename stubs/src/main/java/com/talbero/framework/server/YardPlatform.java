/* Stand-in for the platform's start-up: one bean context, the scope from yard-server.properties, the yard module's start-up hooks. */
package com.talbero.framework.server;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Brings up what the platform gives the yard module before it serves anything. The start and the tests call {@link #start()}.
 */
public class YardPlatform {

    public static synchronized ClassPathXmlApplicationContext start() {
        if (_context == null) {
            _context = new ClassPathXmlApplicationContext("platform-beans.xml", "yard-beans.xml");
            _context.registerShutdownHook();
            LOGGER.info("bean context loaded: " + _context.getBeanDefinitionCount() + " beans");
        }
        return _context;
    }

    private static ClassPathXmlApplicationContext _context;
    private static final Logger LOGGER = Logger.getLogger(YardPlatform.class);
}
