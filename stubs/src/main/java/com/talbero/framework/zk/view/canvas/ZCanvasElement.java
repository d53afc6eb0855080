/* Stand-in helper: common base of the canvas element stand-ins (not a platform type). */
package com.talbero.framework.zk.view.canvas;

import java.util.LinkedHashMap;
import java.util.Map;

/** Id, attributes and selectability shared by the canvas elements. */
public abstract class ZCanvasElement implements IZCanvasElement {

    private final String _id;
    private final Map<String, Object> _attributes = new LinkedHashMap<>();
    private boolean _selectable = true;

    protected ZCanvasElement(String inId) {
        _id = inId;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    @Override
    public boolean isSelectable() {
        return _selectable;
    }

    public void setSelectable(boolean inSelectable) {
        _selectable = inSelectable;
    }

    static String esc(String inText) {
        return inText == null ? "" : inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _id + "]";
    }
}
