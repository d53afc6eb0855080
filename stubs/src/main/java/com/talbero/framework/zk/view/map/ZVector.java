/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZVector, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.LinkedHashMap;
import java.util.Map;

/** A vector feature: an id, a geometry, a label, attributes and an optional own style. */
public class ZVector {

    private final String _id;
    private ZGeometry _geometry;
    private String _label;
    private ZStyle _style;
    private final Map<String, Object> _attributes = new LinkedHashMap<>();

    public ZVector(String inId, ZGeometry inGeometry) {
        _id = inId;
        _geometry = inGeometry;
    }

    /** A new style of the given intent ("default", "select", ...) with the stock symbolizer values. */
    public static ZStyle getStyle(String inName) {
        ZStyle style = new ZStyle(inName);
        boolean select = "select".equals(inName);
        style.setAttribute("fillColor", select ? "#0000ff" : "#ee9900");
        style.setAttribute("fillOpacity", "0.4");
        style.setAttribute("strokeColor", select ? "#0000ff" : "#ee9900");
        style.setAttribute("strokeWidth", select ? "2" : "1");
        style.setAttribute("pointRadius", "6");
        return style;
    }

    /** The feature class the client knows this vector by. */
    public String getClassName() {
        return "OpenLayers.Feature.Vector";
    }

    public String getId() {
        return _id;
    }

    public ZGeometry getGeometry() {
        return _geometry;
    }

    public void setGeometry(ZGeometry inGeometry) {
        _geometry = inGeometry;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public ZStyle getStyle() {
        return _style;
    }

    public void setStyle(ZStyle inStyle) {
        _style = inStyle;
    }

    /** Sets one symbolizer value on this vector's own style. */
    public void setStyle(String inName, String inValue) {
        if (_style == null) {
            _style = new ZStyle("default");
        }
        _style.setAttribute(inName, inValue);
    }

    /** Vectors are identified by their id (a layer holds one vector per id). */
    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof ZVector && _id != null && _id.equals(((ZVector) inOther)._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }
}
