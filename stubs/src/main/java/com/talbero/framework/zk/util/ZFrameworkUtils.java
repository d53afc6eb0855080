/* Stand-in for the platform's com.talbero.framework.zk.util.ZFrameworkUtils, which is not in this tree. */
package com.talbero.framework.zk.util;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.zk.server.context.ZkRequestContext;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;

import java.util.Map;

/** Helpers of the ZK client layer. */
public final class ZFrameworkUtils {

    private ZFrameworkUtils() {
    }

    /** Runs the command bean of that name with the arguments; returns what the command made. */
    public static Object executeCommand(String inCommandBeanName, Map<String, Object> inArguments) {
        Object bean = PortalApplicationContext.getBean(inCommandBeanName);
        if (!(bean instanceof IBaseCommand)) {
            throw new IllegalArgumentException("bean " + inCommandBeanName + " is not a command: " + bean);
        }
        return executeCommand((IBaseCommand) bean, inArguments);
    }

    /** Runs the command with the arguments; returns what the command made. */
    public static Object executeCommand(IBaseCommand inCommand, Map<String, Object> inArguments) {
        return inCommand.execute(inArguments);
    }

    /** Whether the current ZK session has a logged in user. */
    public static boolean isUserLoggedIn() {
        ZkRequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
        return rc != null && rc.getUserContext() != null;
    }
}
