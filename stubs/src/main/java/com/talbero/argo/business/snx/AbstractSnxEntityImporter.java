/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractSnxEntityImporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * Base of the importers of one SNX element kind: typed reading of attributes and child elements, and setting
 * entity fields from attributes. Text values are turned into values of the field's type by {@link SnxUtil#parseValue}.
 */
public abstract class AbstractSnxEntityImporter {
    public static final PropertyKey SNX_INVALID_VALUE =
            PropertyKeyFactory.keyWithFormat("SNX_INVALID_VALUE", "Invalid value ''{1}'' for ''{0}''");
    public static final PropertyKey SNX_BAD_REFERENCE =
            PropertyKeyFactory.keyWithFormat("SNX_BAD_REFERENCE", "{0} ''{1}'' not found");
    public static final PropertyKey SNX_REQUIRED_ATTRIBUTE_MISSING =
            PropertyKeyFactory.keyWithFormat("SNX_REQUIRED_ATTRIBUTE_MISSING", "Required attribute ''{0}'' missing on <{1}>");
    public static final PropertyKey SNX_REQUIRED_ELEMENT_MISSING =
            PropertyKeyFactory.keyWithFormat("SNX_REQUIRED_ELEMENT_MISSING", "Required element <{0}> missing in <{1}>");

    private String _recordIdentifier;

    /** Creates or updates the entity the element describes. */
    public abstract void parseElement(Element inElement) throws BizViolation;

    /** Identifies the record being imported (element name and identifying attribute values), for messages. */
    public String getRecordIdentifier() {
        return _recordIdentifier;
    }

    public static BizViolation invalidValue(String inAttributeName, Object inValue) {
        return BizViolation.create(SNX_INVALID_VALUE, null, inAttributeName, inValue);
    }

    public static BizViolation badReference(String inReferenceKind, String inValue) {
        return BizViolation.create(SNX_BAD_REFERENCE, null, inReferenceKind, inValue);
    }

    protected void recordIdentifier(Element inElement, String inAttributeName) {
        recordIdentifierValue(inElement, inAttributeName + "=" + inElement.getAttributeValue(inAttributeName));
    }

    protected void recordIdentifier(Element inElement, List<String> inAttributeNames) {
        recordIdentifierValue(inElement, getRecordIdentifierValue(inElement, inAttributeNames));
    }

    protected void recordIdentifierValue(Element inElement, String inValue) {
        _recordIdentifier = "<" + inElement.getName() + "> " + inValue;
    }

    /** The identifying attributes present on the element, as "name=value" pairs. */
    protected String getRecordIdentifierValue(Element inElement, List<String> inAttributeNames) {
        StringBuilder sb = new StringBuilder();
        for (String name : inAttributeNames) {
            String value = inElement.getAttributeValue(name);
            if (value != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(name).append('=').append(value);
            }
        }
        return sb.toString();
    }

    protected Element getOptionalChildElement(Element inElement, String inChildName) {
        return inElement.getChild(inChildName, inElement.getNamespace());
    }

    protected Element getRequiredChildElement(Element inElement, String inChildName) throws BizViolation {
        Element child = getOptionalChildElement(inElement, inChildName);
        if (child == null) {
            throw BizViolation.create(SNX_REQUIRED_ELEMENT_MISSING, null, inChildName, inElement.getName());
        }
        return child;
    }

    protected String getOptionalAttributeString(Element inElement, String inAttributeName, String inDefault) {
        String value = inElement.getAttributeValue(inAttributeName);
        return value != null ? value : inDefault;
    }

    protected String getRequiredAttributeStringValue(Element inElement, String inAttributeName) throws BizViolation {
        String value = inElement.getAttributeValue(inAttributeName);
        if (value == null) {
            throw BizViolation.create(SNX_REQUIRED_ATTRIBUTE_MISSING, null, inAttributeName, inElement.getName());
        }
        return value;
    }

    protected Object getRequiredAttributeValue(Element inElement, String inAttributeName, Class inClass) throws BizViolation {
        return SnxUtil.parseValue(inAttributeName, getRequiredAttributeStringValue(inElement, inAttributeName), inClass);
    }

    protected Long getRequiredAttributeLongValue(Element inElement, String inAttributeName) throws BizViolation {
        return (Long) getRequiredAttributeValue(inElement, inAttributeName, Long.class);
    }

    protected Double getRequiredAttributeDoubleValue(Element inElement, String inAttributeName) throws BizViolation {
        return (Double) getRequiredAttributeValue(inElement, inAttributeName, Double.class);
    }

    protected Object getOptionalAttributeValue(Element inElement, String inAttributeName, Class inClass, Object inDefault)
            throws BizViolation {
        String text = inElement.getAttributeValue(inAttributeName);
        return text == null ? inDefault : SnxUtil.parseValue(inAttributeName, text, inClass);
    }

    /** Sets the field from the attribute, if present, as a value of the field's type. */
    protected void setOptionalProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, SnxUtil.getFieldType(inEntity, inFieldId));
    }

    protected void setOptionalProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId,
                                       Class inClass) throws BizViolation {
        String text = inElement.getAttributeValue(inAttributeName);
        if (text != null) {
            inEntity.setFieldValue(inFieldId, SnxUtil.parseValue(inAttributeName, text, inClass));
        }
    }

    protected void setOptionalStringProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, String.class);
    }

    protected void setOptionalBooleanProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Boolean.class);
    }

    protected void setOptionalLongProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Long.class);
    }

    protected void setOptionalDoubleProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Double.class);
    }

    protected void setOptionalDateProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        setOptionalProperty(inElement, inAttributeName, inEntity, inFieldId, Date.class);
    }

    protected void setRequiredStringProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        inEntity.setFieldValue(inFieldId, getRequiredAttributeStringValue(inElement, inAttributeName));
    }

    protected void setRequiredDoubleProperty(Element inElement, String inAttributeName, HibernatingEntity inEntity, MetafieldId inFieldId)
            throws BizViolation {
        inEntity.setFieldValue(inFieldId, getRequiredAttributeDoubleValue(inElement, inAttributeName));
    }
}
