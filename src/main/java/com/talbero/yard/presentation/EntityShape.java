/*
 * Pairs a drawn shape with the name and key of the entity it depicts, plus a free-form property
 * map, for example a colour stored under ENTITY_COLOR. The shape is fixed at construction, while
 * the name, key and properties can change.
 */
package com.talbero.yard.presentation;

import java.awt.Shape;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EntityShape {

    private Shape _shape;
    private String _entityName;
    private Serializable _entityKey;
    private Map<String, Object> _properties;

    public static final String ENTITY_COLOR = "ENTITY_COLOR";

    public EntityShape(Shape inShape, String inEntityName, Serializable inEntityKey) {
        _shape = inShape;
        _entityName = inEntityName;
        _entityKey = inEntityKey;
        _properties = new HashMap<String, Object>();
    }

    public void setProperty(String inKey, Object inValue) {
        // Setting a key again replaces its earlier value, and getProperty returns null for a key
        // never set.
        _properties.put(inKey, inValue);
    }

    public Object getProperty(String inKey) {
        return _properties.get(inKey);
    }


    public Shape getShape() {
        return _shape;
    }

    public String getEntityName() {
        return _entityName;
    }

    public void setEntityName(String inEntityName) {
        _entityName = inEntityName;
    }

    public Serializable getEntityKey() {
        return _entityKey;
    }

    public void setEntityKey(Serializable inEntityKey) {
        _entityKey = inEntityKey;
    }
}
