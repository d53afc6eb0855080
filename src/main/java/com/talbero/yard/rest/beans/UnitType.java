/*
 * JAXB bean listing one unit as five attributes read directly from the fields, with no child
 * elements.
 */
package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One unit found in the yard: gkey, equipment id, length and height (mm, as text) and position slot.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unitType")
public class UnitType {

    /**
     * Boxed, so a unit without a gkey writes no gkey attribute.
     */
    @XmlAttribute(name = "gkey")
    protected Long gkey;
    @XmlAttribute(name = "equipmentId")
    protected String equipmentId;
    /**
     * Length and height are strings, so no parsing or unit conversion happens here; whatever text
     * the producer sets is written as is.
     */
    @XmlAttribute(name = "length")
    protected String length;
    @XmlAttribute(name = "height")
    protected String height;
    /**
     * Free text with no format check; it is written exactly as set.
     */
    @XmlAttribute(name = "position")
    protected String position;

    public Long getGkey() {
        return gkey;
    }

    public void setGkey(Long value) {
        this.gkey = value;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String value) {
        this.equipmentId = value;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String value) {
        this.length = value;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String value) {
        this.height = value;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String value) {
        this.position = value;
    }
}
