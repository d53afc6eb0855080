/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZLinearGradientStyleAttribute, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.util.ArrayList;
import java.util.List;

/** A linear gradient fill from (x0, y0) to (x1, y1) with colour stops at offsets 0..1. */
public class ZLinearGradientStyleAttribute {

    private final int _x0;
    private final int _y0;
    private final int _x1;
    private final int _y1;
    private final List<Object[]> _stops = new ArrayList<>();

    public ZLinearGradientStyleAttribute(int inX0, int inY0, int inX1, int inY1) {
        _x0 = inX0;
        _y0 = inY0;
        _x1 = inX1;
        _y1 = inY1;
    }

    public void addColorStop(double inOffset, String inColor) {
        _stops.add(new Object[]{inOffset, inColor});
    }

    String toSvg(String inId) {
        StringBuilder sb = new StringBuilder("<linearGradient id=\"").append(inId).append("\" gradientUnits=\"userSpaceOnUse\" x1=\"")
                .append(_x0).append("\" y1=\"").append(_y0).append("\" x2=\"").append(_x1).append("\" y2=\"").append(_y1).append("\">");
        for (Object[] stop : _stops) {
            sb.append("<stop offset=\"").append(stop[0]).append("\" stop-color=\"").append(ZCanvasElement.esc((String) stop[1])).append("\"/>");
        }
        return sb.append("</linearGradient>").toString();
    }
}
