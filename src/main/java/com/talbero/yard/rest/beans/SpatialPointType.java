/*
 * JAXB bean holding one latitude and longitude pair as two optional attributes read straight from
 * the fields. Either value may be null, and a null value is left out of the output.
 */
package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A geodetic point: latitude and longitude in degrees.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "spatialPointType")
public class SpatialPointType {

    @XmlAttribute(name = "latDeg")
    protected Double latDeg;
    @XmlAttribute(name = "longDeg")
    protected Double longDeg;

    public Double getLatDeg() {
        return latDeg;
    }

    public void setLatDeg(Double value) {
        this.latDeg = value;
    }

    public Double getLongDeg() {
        return longDeg;
    }

    public void setLongDeg(Double value) {
        this.longDeg = value;
    }
}
