package com.talbero.yard.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NodeValueHolder complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="NodeValueHolder">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="primaryKey" type="mfIdString"/>
 *         &lt;element name="primaryValue" type="mfValueString"/>
 *         &lt;element name="field" type="NodeField" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NodeValueHolder", propOrder = {
        "primaryKey",
        "primaryValue",
        "field"
})
@XmlRootElement(name = "NodeValueHolder")
public class NodeValueHolder {

    // propOrder fixes the element order as primaryKey, primaryValue, then field entries. The
    // schema marks the first two as required, but nothing here enforces it.
    protected String primaryKey;
    protected String primaryValue;
    // Zero or more fields. Null until getField is first called.
    protected List<NodeField> field;

    /**
     * Gets the value of the primaryKey property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Sets the value of the primaryKey property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPrimaryKey(String value) {
        this.primaryKey = value;
    }

    /**
     * Gets the value of the primaryValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryValue() {
        return primaryValue;
    }

    /**
     * Sets the value of the primaryValue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPrimaryValue(String value) {
        this.primaryValue = value;
    }

    /**
     * Gets the value of the field property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the field property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getField().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link NodeField }
     */
    public List<NodeField> getField() {
        // Lazy creation means an unmarshalled holder with no field elements still returns an
        // empty, modifiable list.
        if (field == null) {
            field = new ArrayList<NodeField>();
        }
        return this.field;
    }

}
