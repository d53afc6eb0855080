package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One key/value pair: a field id and its value as text. Used as the field list of a NodeValueHolder
 * and returned on its own by the single-value REST calls.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NodeField", propOrder = {
        "key",
        "value"
})
@XmlRootElement(name = "NodeField")
public class NodeField {

    // With field access, JAXB binds these fields directly, not the getters. The propOrder always
    // writes key before value, and a null field is left out of the output.
    protected String key;
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
