/* Stand-in for the platform's com.talbero.framework.zk.navigation.ZXMLMenuTreeProvider, which is not in this tree. */
package com.talbero.framework.zk.navigation;

public class ZXMLMenuTreeProvider {
}
