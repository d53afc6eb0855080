package com.talbero.yard.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for modelType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="modelType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="block" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="yardOriginID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="cartesianX" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="cartesianY" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="cartesianZ" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="latDeg" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="longDeg" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="orientationDeg" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="gkey">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}long">
 *             &lt;minInclusive value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="altName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="binType" type="binTypeEnum" />
 *       &lt;attribute name="polygon" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="pointIntersects" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modelType", propOrder = {
        "block"
})
public class ModelType {

    // Child blocks are the only element content. The remaining fields are attributes that are
    // omitted when null.
    protected List<BlockType> block;
    // The attribute name keeps its exact casing, yardOriginID. Renaming the field is fine, but the
    // annotation name must stay as it is.
    @XmlAttribute(name = "yardOriginID")
    protected String yardOriginID;
    @XmlAttribute(name = "cartesianX")
    protected Double cartesianX;
    @XmlAttribute(name = "cartesianY")
    protected Double cartesianY;
    @XmlAttribute(name = "cartesianZ")
    protected Double cartesianZ;
    @XmlAttribute(name = "latDeg")
    protected Double latDeg;
    @XmlAttribute(name = "longDeg")
    protected Double longDeg;
    @XmlAttribute(name = "orientationDeg")
    protected Double orientationDeg;
    // The schema restricts gkey to zero or more. It is not checked when set here.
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
    // An absent attribute is kept as null. isPointIntersects reports that as false.
    @XmlAttribute(name = "pointIntersects")
    protected Boolean pointIntersects;

    /**
     * Gets the value of the block property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the block property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBlock().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link BlockType }
     */
    public List<BlockType> getBlock() {
        // Created on first access, so an absent block list is seen as empty and can be appended to
        // in place.
        if (block == null) {
            block = new ArrayList<BlockType>();
        }
        return this.block;
    }

    /**
     * Gets the value of the yardOriginID property.
     *
     */

    public String getYardOriginID() {
        return yardOriginID;
    }

    /**
     * Sets the value of the yardOriginID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setYardOriginID(String value) {
        this.yardOriginID = value;
    }

    /**
     * Gets the value of the cartesianX property.
     *
     */

    public Double getCartesianX() {
        return cartesianX;
    }

    /**
     * Sets the value of the cartesianX property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setCartesianX(Double value) {
        this.cartesianX = value;
    }

    /**
     * Gets the value of the cartesianY property.
     *
     */

    public Double getCartesianY() {
        return cartesianY;
    }

    /**
     * Sets the value of the cartesianY property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setCartesianY(Double value) {
        this.cartesianY = value;
    }

    /**
     * Gets the value of the cartesianZ property.
     *
     */

    public Double getCartesianZ() {
        return cartesianZ;
    }

    /**
     * Sets the value of the cartesianZ property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setCartesianZ(Double value) {
        this.cartesianZ = value;
    }

    /**
     * Gets the value of the latDeg property.
     *
     */

    public Double getLatDeg() {
        return latDeg;
    }

    /**
     * Sets the value of the latDeg property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setLatDeg(Double value) {
        this.latDeg = value;
    }

    /**
     * Gets the value of the longDeg property.
     *
     */

    public Double getLongDeg() {
        return longDeg;
    }

    /**
     * Sets the value of the longDeg property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setLongDeg(Double value) {
        this.longDeg = value;
    }

    /**
     * Gets the value of the orientationDeg property.
     *
     */

    public Double getOrientationDeg() {
        return orientationDeg;
    }

    /**
     * Sets the value of the orientationDeg property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOrientationDeg(Double value) {
        this.orientationDeg = value;
    }

    /**
     * Gets the value of the gkey property.
     *
     */

    public Long getGkey() {
        return gkey;
    }

    /**
     * Sets the value of the gkey property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setGkey(Long value) {
        this.gkey = value;
    }

    /**
     * Gets the value of the name property.
     *
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the altName property.
     *
     */

    public String getAltName() {
        return altName;
    }

    /**
     * Sets the value of the altName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAltName(String value) {
        this.altName = value;
    }

    /**
     * Gets the value of the binType property.
     *
     */

    public BinTypeEnum getBinType() {
        return binType;
    }

    /**
     * Sets the value of the binType property.
     *
     * @param value allowed object is
     *              {@link BinTypeEnum }
     */
    public void setBinType(BinTypeEnum value) {
        this.binType = value;
    }

    /**
     * Gets the value of the polygon property.
     *
     */

    public String getPolygon() {
        return polygon;
    }

    /**
     * Sets the value of the polygon property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPolygon(String value) {
        this.polygon = value;
    }

    /**
     * Gets the value of the pointIntersects property.
     *
     */

    public boolean isPointIntersects() {
        // A null value falls back to the schema default of false.
        if (pointIntersects == null) {
            return false;
        } else {
            return pointIntersects;
        }
    }

    /**
     * Sets the value of the pointIntersects property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setPointIntersects(Boolean value) {
        this.pointIntersects = value;
    }

}
