/* Stand-in for the platform's com.talbero.framework.portal.FieldChange, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/** One proposed change of a field: its prior and new value. */
public class FieldChange implements Serializable {
    private final MetafieldId _fieldId;
    private final Object _priorValue;
    private final Object _newValue;

    public FieldChange(MetafieldId inFieldId, Object inNewValue) {
        this(inFieldId, null, inNewValue);
    }

    public FieldChange(MetafieldId inFieldId, Object inPriorValue, Object inNewValue) {
        _fieldId = inFieldId;
        _priorValue = inPriorValue;
        _newValue = inNewValue;
    }

    public MetafieldId getFieldId() {
        return _fieldId;
    }

    public MetafieldId getMetafieldId() {
        return _fieldId;
    }

    public Object getPriorValue() {
        return _priorValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    @Override
    public String toString() {
        return _fieldId + ": " + _priorValue + " -> " + _newValue;
    }
}
