package com.talbero.yard.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for blockTypeEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="blockTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Unknown"/>
 *     &lt;enumeration value="Fork"/>
 *     &lt;enumeration value="Building"/>
 *     &lt;enumeration value="Wheeled"/>
 *     &lt;enumeration value="Logical"/>
 *     &lt;enumeration value="Straddle"/>
 *     &lt;enumeration value="RTG"/>
 *     &lt;enumeration value="ASC"/>
 *     &lt;enumeration value="Rail"/>
 *     &lt;enumeration value="StackedHeap"/>
 *     &lt;enumeration value="BufferHeap"/>
 *     &lt;enumeration value="WheeledHeap"/>
 *     &lt;enumeration value="WareHouseStackedInside"/>
 *     &lt;enumeration value="WareHouseStackedOutside"/>
 *     &lt;enumeration value="WareHouseHeapInside"/>
 *     &lt;enumeration value="WareHouseHeapOutside"/>
 *     &lt;enumeration value="BufferParallel"/>
 *     &lt;enumeration value="BufferSerial"/>
 *     &lt;enumeration value="Grid"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "blockTypeEnum")
@XmlEnum
public enum BlockTypeEnum {

    /**
     * Constant names and XML values differ in form; for example, STACKED_HEAP is written as
     * StackedHeap. Lookups must go through value, not name().
     */
    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Fork")
    FORK("Fork"),
    @XmlEnumValue("Building")
    BUILDING("Building"),
    @XmlEnumValue("Wheeled")
    WHEELED("Wheeled"),
    @XmlEnumValue("Logical")
    LOGICAL("Logical"),
    @XmlEnumValue("Straddle")
    STRADDLE("Straddle"),
    RTG("RTG"),
    ASC("ASC"),
    @XmlEnumValue("Rail")
    RAIL("Rail"),
    @XmlEnumValue("StackedHeap")
    STACKED_HEAP("StackedHeap"),
    @XmlEnumValue("BufferHeap")
    BUFFER_HEAP("BufferHeap"),
    @XmlEnumValue("WheeledHeap")
    WHEELED_HEAP("WheeledHeap"),
    @XmlEnumValue("WareHouseStackedInside")
    WARE_HOUSE_STACKED_INSIDE("WareHouseStackedInside"),
    @XmlEnumValue("WareHouseStackedOutside")
    WARE_HOUSE_STACKED_OUTSIDE("WareHouseStackedOutside"),
    @XmlEnumValue("WareHouseHeapInside")
    WARE_HOUSE_HEAP_INSIDE("WareHouseHeapInside"),
    @XmlEnumValue("WareHouseHeapOutside")
    WARE_HOUSE_HEAP_OUTSIDE("WareHouseHeapOutside"),
    @XmlEnumValue("BufferParallel")
    BUFFER_PARALLEL("BufferParallel"),
    @XmlEnumValue("BufferSerial")
    BUFFER_SERIAL("BufferSerial"),
    @XmlEnumValue("Grid")
    GRID("Grid");

    private final String value;

    BlockTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML string. "grid" or null throws
     * IllegalArgumentException rather than returning UNKNOWN.
     */
    public static BlockTypeEnum fromValue(String v) {
        for (BlockTypeEnum c : BlockTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
