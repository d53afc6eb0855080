package com.talbero.yard.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The units found within a circle: its centre (location), its radius in cm and the units.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "unit",
        "location"
})
@XmlRootElement(name = "units")
public class Units {

    // Stays null until getUnit is first called, so a fresh Units has no list object.
    protected List<UnitType> unit;
    protected SpatialPointType location;
    // Boxed so an absent radiusCm attribute stays null rather than reading as 0.
    @XmlAttribute(name = "radiusCm")
    protected Long radiusCm;

    /**
     * Gets the live list of unit elements, created on first access; add to it directly.
     */
    public List<UnitType> getUnit() {
        // There is no setter, so this lazily made list is the only way to fill the units. Each
        // call returns the same instance.
        if (unit == null) {
            unit = new ArrayList<UnitType>();
        }
        return this.unit;
    }

    public SpatialPointType getLocation() {
        return location;
    }

    public void setLocation(SpatialPointType value) {
        this.location = value;
    }

    public Long getRadiusCm() {
        return radiusCm;
    }

    public void setRadiusCm(Long value) {
        this.radiusCm = value;
    }
}
