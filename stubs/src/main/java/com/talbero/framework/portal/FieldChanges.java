/* Stand-in for the platform's com.talbero.framework.portal.FieldChanges, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A set of proposed field changes, one per field, in the order they were set. */
public class FieldChanges implements Serializable {
    private final Map<MetafieldId, FieldChange> _changes = new LinkedHashMap<>();

    public void setFieldChange(FieldChange inChange) {
        _changes.put(inChange.getFieldId(), inChange);
    }

    public void setFieldChange(MetafieldId inFieldId, Object inNewValue) {
        setFieldChange(new FieldChange(inFieldId, inNewValue));
    }

    public void setFieldChange(MetafieldId inFieldId, Object inPriorValue, Object inNewValue) {
        setFieldChange(new FieldChange(inFieldId, inPriorValue, inNewValue));
    }

    public FieldChange getFieldChange(MetafieldId inFieldId) {
        return _changes.get(inFieldId);
    }

    public int getFieldChangeCount() {
        return _changes.size();
    }

    public boolean hasFieldChange(MetafieldId inFieldId) {
        return _changes.containsKey(inFieldId);
    }

    public void removeFieldChange(MetafieldId inFieldId) {
        _changes.remove(inFieldId);
    }

    /** A copy of the changed field ids, so callers may change this set while going through them. */
    public MetafieldIdList getFieldIds() {
        return new MetafieldIdList(_changes.keySet());
    }

    @Override
    public String toString() {
        return "FieldChanges" + _changes.values();
    }
}
