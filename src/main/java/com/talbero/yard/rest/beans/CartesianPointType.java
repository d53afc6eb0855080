package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cartesianPointType.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="cartesianPointType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="cartesianX" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="cartesianY" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="cartesianZ" type="{http://www.w3.org/2001/XMLSchema}double" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cartesianPointType")
public class CartesianPointType {

    /**
     * All three coordinates are optional attributes. A null value is left out of the XML, so
     * readers must not unbox them unchecked.
     */
    @XmlAttribute(name = "cartesianX")
    protected Double cartesianX;
    @XmlAttribute(name = "cartesianY")
    protected Double cartesianY;
    @XmlAttribute(name = "cartesianZ")
    protected Double cartesianZ;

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

}
