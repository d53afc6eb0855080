/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZShape, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

public class ZShape {
}
