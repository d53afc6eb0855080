/*
 * JAXB bean for one stack inside a section, written as an element with attributes only. It carries
 * identity, label, bin type, outline, planar position including a height axis, geodetic position
 * and orientation. Unlike SectionType it has no child elements.
 */
package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A yard stack (or rail car slot) of a section. Null attributes are left out on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stackType")
public class StackType {

    /**
     * Boxed, so an unset gkey stays null and its attribute is left out instead of being written as
     * 0.
     */
    @XmlAttribute(name = "gkey")
    protected Long gkey;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "altName")
    protected String altName;
    @XmlAttribute(name = "binType")
    protected BinTypeEnum binType;
    @XmlAttribute(name = "polygon")
    protected String polygon;
    /**
     * Boxed for the same reason; isPointIntersects turns null into false without changing the
     * field.
     */
    @XmlAttribute(name = "pointIntersects")
    protected Boolean pointIntersects;
    @XmlAttribute(name = "cartesianX")
    protected Double cartesianX;
    @XmlAttribute(name = "cartesianY")
    protected Double cartesianY;
    /**
     * Third planar axis, present on stacks but not on SectionType.
     */
    @XmlAttribute(name = "cartesianZ")
    protected Double cartesianZ;
    @XmlAttribute(name = "latDeg")
    protected Double latDeg;
    @XmlAttribute(name = "longDeg")
    protected Double longDeg;
    /**
     * Stored exactly as given; no range is enforced, so negative values or values past a full turn
     * pass through unchanged.
     */
    @XmlAttribute(name = "orientationDeg")
    protected Double orientationDeg;

    public Long getGkey() {
        return gkey;
    }

    public void setGkey(Long value) {
        this.gkey = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String value) {
        this.altName = value;
    }

    public BinTypeEnum getBinType() {
        return binType;
    }

    public void setBinType(BinTypeEnum value) {
        this.binType = value;
    }

    public String getPolygon() {
        return polygon;
    }

    public void setPolygon(String value) {
        this.polygon = value;
    }

    /**
     * An absent attribute reads as false, the schema default.
     */
    public boolean isPointIntersects() {
        // Null and false both give false, but the null field keeps the attribute off the output.
        return pointIntersects != null && pointIntersects;
    }

    public void setPointIntersects(Boolean value) {
        this.pointIntersects = value;
    }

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

    public Double getCartesianZ() {
        return cartesianZ;
    }

    public void setCartesianZ(Double value) {
        this.cartesianZ = value;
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
