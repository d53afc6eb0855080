/* Stand-in for the platform's com.talbero.framework.zk.navigation.ZXMLMenuTreeProvider, which is not in this tree. */
package com.talbero.framework.zk.navigation;

import com.talbero.framework.ulc.server.application.menu.IMenuTreeProvider;
import com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider;

/**
 * The ZK menu tree read from an XML file on the classpath, in the navigation tree format
 * (&lt;navigation&gt; of nested &lt;node id label command&gt;).
 */
public class ZXMLMenuTreeProvider extends XMLNavigationTreeProvider implements IMenuTreeProvider {

    public ZXMLMenuTreeProvider(String inPath) {
        super(inPath);
    }
}
