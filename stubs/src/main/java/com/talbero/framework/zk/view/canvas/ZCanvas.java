/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZCanvas, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import org.zkoss.zul.Div;
import org.zkoss.zul.Html;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A drawing component: keeps its elements (by id, in drawing order) and shows them as an inline SVG
 * scaled by the scale factor. A click is sent back as "onClickedElement" {elements: [{id}],
 * extendSelection, x, y} when it hits an element, or "onInvalidClick" {x, y} when it does not.
 */
public class ZCanvas extends Div {

    private static final String CLICK_SCRIPT =
            "var t=event.target.closest('[data-id]');var w=zk.Widget.$(this).parent;"
            + "zAu.send(new zk.Event(w,t?'onClickedElement':'onInvalidClick',"
            + "{elements:t?[{id:t.getAttribute('data-id')}]:[],extendSelection:event.shiftKey||event.ctrlKey,x:event.pageX,y:event.pageY},{toServer:true}));";

    private final Map<String, IZCanvasElement> _elements = new LinkedHashMap<>();
    private final Html _svg = new Html();
    private double _scale = 1.0;

    public ZCanvas() {
        appendChild(_svg);
    }

    public void add(IZCanvasElement inElement) {
        _elements.put(inElement.getId(), inElement);
        redraw();
    }

    public void removeElement(String inId) {
        _elements.remove(inId);
        redraw();
    }

    /** Removes the elements with the given ids, then adds (or replaces) the given elements. */
    public void addAndRemoveElements(List<IZCanvasElement> inAdd, List<String> inRemoveIds) {
        if (inRemoveIds != null) {
            for (String id : inRemoveIds) {
                _elements.remove(id);
            }
        }
        if (inAdd != null) {
            for (IZCanvasElement element : inAdd) {
                _elements.put(element.getId(), element);
            }
        }
        redraw();
    }

    public void replaceAllElements(List<IZCanvasElement> inElements) {
        _elements.clear();
        addAndRemoveElements(inElements, null);
    }

    /** The element with that id: a top level one, else one inside a group; null if none. */
    public IZCanvasElement getElement(String inId) {
        IZCanvasElement element = _elements.get(inId);
        if (element == null && inId != null) {
            for (IZCanvasElement top : _elements.values()) {
                if (top instanceof ZMultiElement) {
                    for (IZCanvasElement inner : ((ZMultiElement) top).getElements()) {
                        if (inId.equals(inner.getId())) {
                            return inner;
                        }
                    }
                }
            }
        }
        return element;
    }

    /** The selectable elements intersecting the rectangle (in unscaled canvas coordinates). */
    public List<IZCanvasElement> getElements(Rectangle inRectangle) {
        List<IZCanvasElement> hits = new ArrayList<>();
        for (IZCanvasElement element : _elements.values()) {
            if (element.isSelectable() && element.intersects(inRectangle)) {
                hits.add(element);
            }
        }
        return hits;
    }

    public List<IZCanvasElement> getElements() {
        return new ArrayList<>(_elements.values());
    }

    public double getScale() {
        return _scale;
    }

    public void setScale(double inScale) {
        _scale = inScale;
        redraw();
    }

    @Override
    public void invalidate() {
        redraw();
        super.invalidate();
    }

    /** Regenerates the SVG from the kept elements. */
    public void redraw() {
        StringBuilder sb = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" style=\"overflow:visible\"");
        String width = getWidth();
        String height = getHeight();
        if (width != null && height != null && width.endsWith("px") && height.endsWith("px")) {
            sb.append(" width=\"").append(width).append("\" height=\"").append(height).append('"');
        } else {
            sb.append(" width=\"100%\" height=\"100%\"");
        }
        sb.append(" onclick=\"").append(CLICK_SCRIPT).append("\"><g transform=\"scale(").append(_scale).append(")\">");
        for (IZCanvasElement element : _elements.values()) {
            sb.append("<g data-id=\"").append(ZCanvasElement.esc(element.getId())).append("\">");
            element.writeSvg(sb);
            sb.append("</g>");
        }
        _svg.setContent(sb.append("</g></svg>").toString());
    }

    @Override
    public void setWidth(String inWidth) {
        super.setWidth(inWidth);
        redraw();
    }

    @Override
    public void setHeight(String inHeight) {
        super.setHeight(inHeight);
        redraw();
    }
}
