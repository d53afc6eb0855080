/* Stand-in for the platform's com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider, which is not in this tree. */
package com.talbero.framework.ulc.server.application.navigation;

public class XMLNavigationTreeProvider {
}
