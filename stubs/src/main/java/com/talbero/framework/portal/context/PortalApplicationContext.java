/* Stand-in for the platform's com.talbero.framework.portal.context.PortalApplicationContext, which is not in this tree. */
package com.talbero.framework.portal.context;

public class PortalApplicationContext {
}
