/*
 * Absolutely positioned Div whose left, top, width and height come from a Shape's bounding box,
 * carrying a name and a string-keyed property map.
 */
package com.talbero.yard.zk.server.application.view;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zul.Div;

public class ZImageArea extends Div {

    private Shape _shape;
    private String _name = null;
    private Map<String, Object> _properties;

    protected ZImageArea() {
        _shape = new Rectangle();
        _properties = new HashMap<String, Object>();
    }

    public static ZImageArea newInstance(Shape inShape, String inName) {

        ZImageArea zia = new ZImageArea();
        zia.setName(inName);
        zia.setShape(inShape);
        // The empty style still applies the absolute positioning that setStyle appends.
        zia.setStyle("");

        return zia;
    }

    public Shape getShape() {
        return _shape;
    }

    protected void setShape(Shape inShape) {
        _shape = inShape;

        // Non-rectangular shapes use their bounding box: a Rectangle(10, 20, 30, 40) yields left
        // 10px, top 20px, height 40px and width 30px.
        setLeft(Integer.toString(_shape.getBounds().x) + "px");
        setTop(Integer.toString(_shape.getBounds().y) + "px");
        setHeight(Integer.toString(_shape.getBounds().height) + "px");
        setWidth(Integer.toString(_shape.getBounds().width) + "px");
    }

    @Override
    public void setStyle(String inStyle) {
        // Every style gets "position:absolute;" appended, so callers should end theirs with a
        // semicolon.
        super.setStyle(inStyle + getPositionStyle());
    }

    public String getPositionStyle() {
        return "position:absolute;";
    }

    public String getName() {
        return _name;
    }

    protected void setName(String inName) {
        _name = inName;
    }

    public void update() {
    }

    /**
     * Returns null for keys never set.
     */
    public Object getProperty(String inPropertyKey) {
        return _properties.get(inPropertyKey);
    }

    public void setProperty(String inPropertyKey, Object inPropertyValue) {
        _properties.put(inPropertyKey, inPropertyValue);
    }
}
