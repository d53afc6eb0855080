package com.talbero.yard.zk.security;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.Test;

/** The editor page, asked for without a login, builds nothing and sends the browser to yard.zul. */
public class ZYardEditorCheckLoginTest {

    @Test
    public void testVisitorWithoutLoginIsSentToYardZul() throws Throwable {
        InZk.start();
        UserContext user = ContextHelper.getThreadUserContext();
        // A null default user context stands for a visitor without a login; the finally block
        // restores it so later tests keep their user.
        ContextHelper.setDefaultUserContext(null);
        try {
            // No body runs. The response must carry ZK's redirect to yard.zul.
            Assert.assertTrue(InZk.get("yardEditor.zul", null).contains("[]],0,\n['redirect','[\"yard.zul"));
        } finally {
            ContextHelper.setDefaultUserContext(user);
        }
    }
}
