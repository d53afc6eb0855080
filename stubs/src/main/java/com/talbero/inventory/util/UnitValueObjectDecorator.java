/* Stand-in for the platform's com.talbero.inventory.util.UnitValueObjectDecorator, which is not in this tree. */
package com.talbero.inventory.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a unit visit or work instruction; a field that was not read is read from the stored entity
 * (following the entity's references to the field's own entity).
 */
public class UnitValueObjectDecorator extends ValueObject {

    public UnitValueObjectDecorator(String inEntityName, ValueHolder inValues) {
        super(inEntityName, inValues);
    }

    public UnitValueObjectDecorator(ValueObject inValueObject) {
        super(inValueObject.getEntityClassName(), inValueObject);
    }

    /** A held field; a work instruction also answers the fields of its unit (read through its unit visit), as the row of that unit. */
    @Override
    public boolean isFieldPresent(MetafieldId inFieldId) {
        MetafieldId unitField = UnitField.getQualifiedField(inFieldId, "WorkInstruction");
        return super.isFieldPresent(inFieldId) || "WorkInstruction".equals(getEntityClassName()) && unitField != null
                && !unitField.equals(inFieldId) && getFieldValue(inFieldId, null, null) != null;
    }

    @Override
    public Object getFieldValue(MetafieldId inFieldId) {
        if (super.isFieldPresent(inFieldId)) {
            return super.getFieldValue(inFieldId);
        }
        return getFieldValue(inFieldId, null, null);
    }

    @Override
    public String getFieldAsString(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : value.toString();
    }

    @Override
    public String getFieldString(MetafieldId inFieldId) {
        return (String) getFieldValue(inFieldId);
    }

    @Override
    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : (Long) value;
    }

    /**
     * Reads the field (of the named entity, when given, else of the entity its prefix names) from the stored entity
     * these values are of; null when the entity is not stored or does not reach the field. Entities read are given as
     * their primary keys.
     */
    public Object getFieldValue(MetafieldId inFieldId, String inFieldEntityName, MetafieldId inKeyField) {
        HibernatingEntity entity = loadEntity();
        if (entity == null) {
            return null;
        }
        String entityName = simpleName(getEntityClassName());
        MetafieldId field = inFieldEntityName != null && simpleName(inFieldEntityName).equals(entityName)
                ? inFieldId : UnitField.getQualifiedField(inFieldId, entityName);
        if (field == null && inFieldEntityName == null) {
            field = inFieldId;
        }
        if (field == null) {
            return null;
        }
        Object value;
        try {
            value = entity.getFieldValue(field);
        } catch (RuntimeException e) {
            return null;
        }
        return value instanceof HibernatingEntity ? ((HibernatingEntity) value).getPrimaryKey() : value;
    }

    /** The values held (read so far), by field. */
    public Map<MetafieldId, Object> getValueMap() {
        Map<MetafieldId, Object> values = new LinkedHashMap<>();
        for (MetafieldId field : getFields()) {
            values.put(field, super.getFieldValue(field));
        }
        return values;
    }

    private HibernatingEntity loadEntity() {
        if (getEntityPrimaryKey() == null || getEntityClassName() == null) {
            return null;
        }
        Class<? extends HibernatingEntity> entityClass;
        switch (simpleName(getEntityClassName())) {
            case "UnitFacilityVisit":
                entityClass = UnitFacilityVisit.class;
                break;
            case "WorkInstruction":
                entityClass = WorkInstruction.class;
                break;
            case "UnitYardVisit":
                entityClass = UnitYardVisit.class;
                break;
            case "Unit":
                entityClass = Unit.class;
                break;
            case "TbdUnit":
                entityClass = TbdUnit.class;
                break;
            default:
                return null;
        }
        return HibernateApi.getInstance().get(entityClass, getEntityPrimaryKey());
    }

    private static String simpleName(String inName) {
        return inName.substring(inName.lastIndexOf('.') + 1);
    }
}
