/* Stand-in for the platform's com.talbero.framework.ulc.server.application.menu.IMenuTreeProvider, which is not in this tree. */
package com.talbero.framework.ulc.server.application.menu;

public interface IMenuTreeProvider {
}
