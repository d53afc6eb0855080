/* Stand-in for the platform's com.talbero.framework.portal.context.PortalApplicationContext, which is not in this tree. */
package com.talbero.framework.portal.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Holder of the one Spring context every bean look-up answers from. The start sets it; if none was set when a
 * bean is first asked for, the platform and yard bean files on the classpath are loaded.
 */
public class PortalApplicationContext {
    private static volatile ApplicationContext _context;

    private PortalApplicationContext() {
    }

    public static void setContext(ApplicationContext inContext) {
        _context = inContext;
    }

    public static ApplicationContext getApplicationContext() {
        ApplicationContext context = _context;
        if (context == null) {
            synchronized (PortalApplicationContext.class) {
                if (_context == null) {
                    _context = new ClassPathXmlApplicationContext("classpath:platform-beans.xml", "classpath:yard-beans.xml");
                }
                context = _context;
            }
        }
        return context;
    }

    public static Object getBean(String inBeanName) {
        return getApplicationContext().getBean(inBeanName);
    }
}
