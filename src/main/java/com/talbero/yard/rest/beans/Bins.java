package com.talbero.yard.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="model" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="anchorPoint" type="yardPointType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="radiusCm" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "model",
        "anchorPoint"
})
@XmlRootElement(name = "bins")
public class Bins {

    // These are bound as elements in propOrder order, with model before anchorPoint. The null list
    // is created lazily by getModel.
    protected List<ModelType> model;
    protected YardPointType anchorPoint;
    // Only radiusCm is an XML attribute. A null value means the attribute is omitted on output.
    @XmlAttribute(name = "radiusCm")
    protected Long radiusCm;

    /**
     * Gets the value of the model property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the model property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModel().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ModelType }
     */
    public List<ModelType> getModel() {
        // The list is created on first access, so callers never see null and an absent element
        // reads as an empty list.
        if (model == null) {
            model = new ArrayList<ModelType>();
        }
        return this.model;
    }

    /**
     * Gets the value of the anchorPoint property.
     *
     */
    public YardPointType getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * Sets the value of the anchorPoint property.
     *
     * @param value allowed object is
     *              {@link YardPointType }
     */
    public void setAnchorPoint(YardPointType value) {
        this.anchorPoint = value;
    }

    /**
     * Gets the value of the radiusCm property.
     *
     */

    public Long getRadiusCm() {
        return radiusCm;
    }

    /**
     * Sets the value of the radiusCm property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setRadiusCm(Long value) {
        this.radiusCm = value;
    }

}
