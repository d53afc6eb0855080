/* Stand-in for the platform's com.talbero.framework.zk.view.canvas.ZCanvas, which is not in this tree. */
package com.talbero.framework.zk.view.canvas;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Html;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A drawing component: keeps its elements (by id, in drawing order) and shows them as an inline SVG
 * scaled by the scale factor. A click (or right-click) at a point of the canvas is sent back as "onClickedElement"
 * {elements: [{id}], extendSelection, isRightClick, x, y} with every element under the point (in drawing order, the
 * topmost last), or "onInvalidClick" {elements: [], extendSelection, isRightClick, x, y} when it hits none; x, y is the
 * point on the page. A rectangle dragged on the canvas is sent as "onSelect" {targetElement: {position: {x, y}} the
 * canvas's place on the page, selectRect: {x, y, width, height} on the page, selectInfo: {extendSelection}}.
 */
public class ZCanvas extends Div {

    /** The client's click: {cx, cy} the point in the drawn canvas, extendSelection, isRightClick, {x, y} on the page. */
    private static final String ON_CANVAS_CLICK = "onCanvasClick";

    private static final String CLICK_SCRIPT =
            "if(event.type=='contextmenu')event.preventDefault();if(this._dragged){this._dragged=0;return;}var r=this.getBoundingClientRect();"
            + "zAu.send(new zk.Event(zk.Widget.$(this).parent,'" + ON_CANVAS_CLICK + "',{cx:event.clientX-r.left,cy:event.clientY-r.top,"
            + "extendSelection:event.shiftKey||event.ctrlKey,isRightClick:event.type=='contextmenu',x:event.pageX,y:event.pageY},{toServer:true}));";

    private static final String DRAG_START_SCRIPT = "if(event.button==0)this._from=[event.pageX,event.pageY];";

    private static final String DRAG_END_SCRIPT =
            "var f=this._from;this._from=null;if(!f)return;var w=Math.abs(event.pageX-f[0]),h=Math.abs(event.pageY-f[1]);"
            + "if(w+h&gt;4){this._dragged=1;var r=this.getBoundingClientRect();"
            + "zAu.send(new zk.Event(zk.Widget.$(this).parent,'onSelect',{targetElement:{position:{x:r.left+window.scrollX,y:r.top+window.scrollY}},"
            + "selectRect:{x:Math.min(f[0],event.pageX),y:Math.min(f[1],event.pageY),width:w,height:h},"
            + "selectInfo:{extendSelection:event.shiftKey||event.ctrlKey}},{toServer:true}));}";

    private final Map<String, IZCanvasElement> _elements = new LinkedHashMap<>();
    private final Html _svg = new Html();
    private double _scale = 1.0;

    public ZCanvas() {
        appendChild(_svg);
        addEventListener(ON_CANVAS_CLICK, this::onCanvasClick);
    }

    /** Sends the client's click on as "onClickedElement" with the elements under its point, else as "onInvalidClick". */
    private void onCanvasClick(Event inEvent) {
        Map<?, ?> click = (Map<?, ?>) inEvent.getData();
        Rectangle2D point = new Rectangle2D.Double(((Number) click.get("cx")).doubleValue() / _scale,
                ((Number) click.get("cy")).doubleValue() / _scale, 1, 1);
        JSONArray hits = new JSONArray();
        for (IZCanvasElement element : _elements.values()) {
            if (element.intersects(point)) {
                JSONObject hit = new JSONObject();
                hit.put("id", element.getId());
                hits.add(hit);
            }
        }
        JSONObject data = new JSONObject();
        data.put("elements", hits);
        data.put("extendSelection", Boolean.TRUE.equals(click.get("extendSelection")));
        data.put("isRightClick", Boolean.TRUE.equals(click.get("isRightClick")));
        data.put("x", click.get("x"));
        data.put("y", click.get("y"));
        Events.sendEvent(new Event(hits.isEmpty() ? "onInvalidClick" : "onClickedElement", this, data));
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
        sb.append(" onclick=\"").append(CLICK_SCRIPT).append("\" oncontextmenu=\"").append(CLICK_SCRIPT)
                .append("\" onmousedown=\"").append(DRAG_START_SCRIPT).append("\" onmouseup=\"").append(DRAG_END_SCRIPT).append("\"><g transform=\"scale(").append(_scale).append(")\">");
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
