/* Stand-in for the platform's com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider, which is not in this tree. */
package com.talbero.framework.ulc.server.application.navigation;

import java.util.List;

/** Supplies the application's navigation tree. */
public interface INavigationTreeProvider {
    List<XMLNavigationTreeProvider.Node> getRoots();
}
