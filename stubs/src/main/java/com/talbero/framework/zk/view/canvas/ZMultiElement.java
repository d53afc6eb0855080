/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZMultiElement, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/** A group of elements drawn and hit together under one id. */
public class ZMultiElement extends ZCanvasElement {

    private final List<IZCanvasElement> _elements = new ArrayList<>();

    public ZMultiElement(String inId, List<IZCanvasElement> inElements) {
        super(inId);
        _elements.addAll(inElements);
    }

    public void addElement(IZCanvasElement inElement) {
        _elements.add(inElement);
    }

    public List<IZCanvasElement> getElements() {
        return _elements;
    }

    @Override
    public boolean intersects(Rectangle2D inRectangle) {
        for (IZCanvasElement element : _elements) {
            if (element.intersects(inRectangle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeSvg(StringBuilder inSvg) {
        for (IZCanvasElement element : _elements) {
            element.writeSvg(inSvg);
        }
    }
}
