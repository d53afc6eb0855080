package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for binTypeEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="binTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Unknown"/>
 *     &lt;enumeration value="Model"/>
 *     &lt;enumeration value="Block"/>
 *     &lt;enumeration value="Section"/>
 *     &lt;enumeration value="Stack"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "binTypeEnum")
@XmlEnum
public enum BinTypeEnum {

    /**
     * Each constant carries its XML string both in the annotation and in value. The two must stay
     * equal, or fromValue and JAXB will disagree.
     */
    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Model")
    MODEL("Model"),
    @XmlEnumValue("Block")
    BLOCK("Block"),
    @XmlEnumValue("Section")
    SECTION("Section"),
    @XmlEnumValue("Stack")
    STACK("Stack");
    private final String value;

    BinTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Match is exact and case-sensitive against the XML value, not the constant name. A null or
     * unknown string throws IllegalArgumentException.
     */
    public static BinTypeEnum fromValue(String v) {
        for (BinTypeEnum c : BinTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
