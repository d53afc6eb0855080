/*
 * Carries one yard point for JAXB with field access. Each of the five Double fields is bound to an
 * XML attribute of the same name. The accessors read and replace the fields with no checks,
 * rounding or unit conversion.
 */
package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A point of the yard given both as cartesian X/Y (cm) and as latitude/longitude in degrees,
 * with an optional orientation. Nothing here keeps the two forms consistent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "yardPointType")
public class YardPointType {

    /**
     * These are boxed Double rather than double, so an attribute left out of the XML stays null
     * after unmarshalling instead of reading as 0.0. A null field is left out when marshalling.
     */
    @XmlAttribute(name = "cartesianX")
    protected Double cartesianX;
    @XmlAttribute(name = "cartesianY")
    protected Double cartesianY;
    @XmlAttribute(name = "latDeg")
    protected Double latDeg;
    @XmlAttribute(name = "longDeg")
    protected Double longDeg;
    @XmlAttribute(name = "orientationDeg")
    protected Double orientationDeg;

    public Double getCartesianX() {
        return cartesianX;
    }

    public void setCartesianX(Double value) {
        this.cartesianX = value;
    }

    public Double getCartesianY() {
        return cartesianY;
    }

    public void setCartesianY(Double value) {
        this.cartesianY = value;
    }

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

    public Double getOrientationDeg() {
        return orientationDeg;
    }

    public void setOrientationDeg(Double value) {
        this.orientationDeg = value;
    }
}
