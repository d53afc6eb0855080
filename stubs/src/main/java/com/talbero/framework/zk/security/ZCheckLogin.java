/* Stand-in for the platform's com.talbero.framework.zk.security.ZCheckLogin, which is not in this tree. */
package com.talbero.framework.zk.security;

import com.talbero.framework.zk.util.ZFrameworkUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.util.Initiator;

import java.util.Map;

/** Page initiator sending visitors without a logged in user to the application's start page. */
public class ZCheckLogin implements Initiator {

    @Override
    public void doInit(Page inPage, Map<String, Object> inArgs) throws Exception {
        if (!ZFrameworkUtils.isUserLoggedIn()) {
            Executions.getCurrent().sendRedirect("/");
        }
    }
}
