/* Stand-in for the platform's com.talbero.framework.zk.view.ZMenubar, which is not in this tree. */
package com.talbero.framework.zk.view;

public class ZMenubar {
}
