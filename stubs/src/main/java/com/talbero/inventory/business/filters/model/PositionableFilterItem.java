/* Stand-in for the platform's com.talbero.inventory.business.filters.model.PositionableFilterItem, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

/**
 * An item of a positionable filter: an XPS field name and the value pattern ('%' any text, '_' any character).
 */
public class PositionableFilterItem {

    private final String _field;
    private final String _value;

    public PositionableFilterItem(String inField, String inValue) {
        _field = inField;
        _value = inValue;
    }

    public String getField() {
        return _field;
    }

    public String getValue() {
        return _value;
    }
}
