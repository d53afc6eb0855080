/* Stand-in for the platform's com.talbero.framework.portal.context.server.service.AbstractLifecycleService, which is not in this tree. */
package com.talbero.framework.portal.context.server.service;

public class AbstractLifecycleService {
}
