/*
 * Supplies the yard editor's navigation tree from the XML at the given path and gives the
 * framework the bean id of the yard's session lifecycle listener.
 */
package com.talbero.yard.zk.navigation;

import com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider;

/**
 * Yard Editor Navigation Tree Provider (ZK)
 */
public class ZXMLYardEditorNavigationTreeProvider extends XMLNavigationTreeProvider {

    public ZXMLYardEditorNavigationTreeProvider(String inPath) {
        super(inPath);
    }

    /**
     * Returns the constant declared below as the session lifecycle listener bean id for this
     * application.
     */
    public String getSessionLifecyleListenerBeanIdForApp() {
        return YARD_SESSION_LIFECYCLE_LISTENER_BEAN_ID;
    }

    public static final String YARD_SESSION_LIFECYCLE_LISTENER_BEAN_ID = "zkYardSessionLifecycleListener";
    public static final String BEAN_ID = "zkYardEditorNavigationTreeProvider";
}
