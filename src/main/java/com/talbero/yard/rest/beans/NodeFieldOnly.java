package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A single key/value pair returned as the whole response (for example the yard model name).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "key",
        "value"
})
@XmlRootElement(name = "NodeFieldOnly")
public class NodeFieldOnly {

    // The empty type name makes this an anonymous schema type. Apart from that, its shape matches
    // NodeField: key, then value.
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
