/* Stand-in for the platform's com.talbero.xpscache.util.SparcsSetting, which is not in this tree. */
package com.talbero.xpscache.util;

import java.util.EnumMap;
import java.util.Map;

/**
 * One entry of a section of a SPARCS settings file: its attribute values.
 */
public class SparcsSetting {

    private final SparcsSettingSectionKey _section;
    private final Map<SparcsSettingAttribute, String> _values = new EnumMap<>(SparcsSettingAttribute.class);

    SparcsSetting(SparcsSettingSectionKey inSection) {
        _section = inSection;
    }

    public SparcsSettingSectionKey getSection() {
        return _section;
    }

    void put(SparcsSettingAttribute inAttribute, String inValue) {
        _values.put(inAttribute, inValue);
    }

    /** The value of the attribute, or null when the entry does not set it. */
    public String getValue(SparcsSettingAttribute inAttribute) {
        return _values.get(inAttribute);
    }
}
