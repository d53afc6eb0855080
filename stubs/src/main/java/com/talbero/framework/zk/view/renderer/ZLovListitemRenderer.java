/* Stand-in for the platform's com.talbero.framework.zk.view.renderer.ZLovListitemRenderer, which is not in this tree. */
package com.talbero.framework.zk.view.renderer;

public class ZLovListitemRenderer {
}
