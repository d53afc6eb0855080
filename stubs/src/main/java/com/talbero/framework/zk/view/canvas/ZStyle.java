/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZStyle, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

public class ZStyle {
}
