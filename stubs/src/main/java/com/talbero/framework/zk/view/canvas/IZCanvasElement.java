/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.IZCanvasElement, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/** An element drawn on a ZCanvas: an id, free attributes, selectability and a drawn area. */
public interface IZCanvasElement {

    String getId();

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    Map<String, Object> getAttributes();

    boolean isSelectable();

    /** Whether the element's drawn area intersects the rectangle (canvas coordinates). */
    boolean intersects(Rectangle2D inRectangle);

    /** Appends the element as SVG markup. */
    void writeSvg(StringBuilder inSvg);
}
