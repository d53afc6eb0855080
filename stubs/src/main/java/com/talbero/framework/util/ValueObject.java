/* Stand-in for the platform's com.talbero.framework.util.ValueObject, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** Field values of one entity (named by its entity class name), in the order they were set. */
public class ValueObject implements ValueHolder, Serializable {
    private final String _entityClassName;
    private final Map<MetafieldId, Object> _values = new LinkedHashMap<>();
    private Serializable _entityPrimaryKey;
    private MetafieldId _primaryKeyField;

    public ValueObject(String inEntityClassName) {
        _entityClassName = inEntityClassName;
    }

    /** A copy of the values of inSource. */
    public ValueObject(String inEntityClassName, ValueHolder inSource) {
        this(inEntityClassName);
        _entityPrimaryKey = inSource.getEntityPrimaryKey();
        _primaryKeyField = inSource.getPrimaryKeyField();
        for (MetafieldId fieldId : inSource.getFields()) {
            _values.put(fieldId, inSource.getFieldValue(fieldId));
        }
    }

    public String getEntityClassName() {
        return _entityClassName;
    }

    /** The key set, else the value of the primary key field. */
    @Override
    public Serializable getEntityPrimaryKey() {
        if (_entityPrimaryKey == null && _primaryKeyField != null) {
            return (Serializable) _values.get(_primaryKeyField);
        }
        return _entityPrimaryKey;
    }

    public void setEntityPrimaryKey(Serializable inKey) {
        _entityPrimaryKey = inKey;
    }

    @Override
    public MetafieldId getPrimaryKeyField() {
        return _primaryKeyField;
    }

    public void setPrimaryKeyField(MetafieldId inFieldId) {
        _primaryKeyField = inFieldId;
    }

    @Override
    public MetafieldIdList getFields() {
        return new MetafieldIdList(_values.keySet());
    }

    @Override
    public boolean isFieldPresent(MetafieldId inFieldId) {
        return _values.containsKey(inFieldId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getFieldValue(MetafieldId inFieldId) {
        return (T) _values.get(inFieldId);
    }

    public Object getFieldValue(String inFieldId) {
        return getFieldValue(MetafieldIdFactory.valueOf(inFieldId));
    }

    @Override
    public Object getFieldValue(int inIndex) {
        return _values.get(getFields().get(inIndex));
    }

    public String getFieldAsString(MetafieldId inFieldId) {
        Object value = _values.get(inFieldId);
        return value == null ? null : value.toString();
    }

    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = _values.get(inFieldId);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : (Long) value;
    }

    public long getFieldLongValue(MetafieldId inFieldId, long inDefault) {
        Long value = getFieldLong(inFieldId);
        return value == null ? inDefault : value;
    }

    public Double getFieldDouble(MetafieldId inFieldId) {
        Object value = _values.get(inFieldId);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : (Double) value;
    }

    public String getFieldString(MetafieldId inFieldId) {
        return (String) _values.get(inFieldId);
    }

    public Date getFieldDate(MetafieldId inFieldId) {
        return (Date) _values.get(inFieldId);
    }

    public double getFieldDoubleValue(MetafieldId inFieldId, double inDefault) {
        Object value = _values.get(inFieldId);
        return value instanceof Number ? ((Number) value).doubleValue() : inDefault;
    }

    public void setFieldValue(MetafieldId inFieldId, Object inValue) {
        _values.put(inFieldId, inValue);
    }

    public void setFieldValue(String inFieldId, Object inValue) {
        setFieldValue(MetafieldIdFactory.valueOf(inFieldId), inValue);
    }

    public void setFieldValues(Map<MetafieldId, Object> inValues) {
        _values.putAll(inValues);
    }

    public void unsetFieldValue(MetafieldId inFieldId) {
        _values.remove(inFieldId);
    }

    public String getDetailsForLog() {
        return _entityClassName + "[" + getEntityPrimaryKey() + "] " + _values;
    }

    @Override
    public String toString() {
        return getDetailsForLog();
    }
}
