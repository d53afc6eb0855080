/* Stand-in for the platform's com.talbero.framework.ulc.server.application.menu.IMenuTreeProvider, which is not in this tree. */
package com.talbero.framework.ulc.server.application.menu;

import com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider;

import java.util.List;

/** Supplies a menu tree (in the navigation tree's form). */
public interface IMenuTreeProvider {
    List<XMLNavigationTreeProvider.Node> getRoots();
}
