/* Stand-in for the platform's com.talbero.xpscache.util.SparcsSettingAttribute, which is not in this tree. */
package com.talbero.xpscache.util;

/**
 * The attributes of SPARCS settings, by the name they have in the settings file.
 */
public enum SparcsSettingAttribute {
    LOG_BLOCK_CODE("LOG_BLOCK_CODE"),
    LOG_BLOCK_CODE_CHARS("LOG_BLOCK_CODE_CHARS"),
    LOG_BLOCK_NAME("LOG_BLOCK_NAME"),
    LOG_BLOCK_PURPOSE("LOG_BLOCK_PURPOSE"),
    LOG_BLOCK_SUB_YARD("LOG_BLOCK_SUB_YARD"),
    LOG_BLOCK_ICON_ID("LOG_BLOCK_ICON_ID"),
    LOG_BLOCK_X("LOG_BLOCK_X"),
    LOG_BLOCK_Y("LOG_BLOCK_Y"),
    LOG_BLOCK_GRID_INGRESS("LOG_BLOCK_GRID_INGRESS"),
    LOG_BLOCK_GRID_EGRESS("LOG_BLOCK_GRID_EGRESS"),
    LOG_BLOCK_GRID_WIDTH("LOG_BLOCK_GRID_WIDTH"),
    LOG_BLOCK_INGRESS_NAME("LOG_BLOCK_INGRESS_NAME"),
    LOG_BLOCK_EGRESS_NAME("LOG_BLOCK_EGRESS_NAME"),
    LOG_BLOCK_TWO_WAY("LOG_BLOCK_TWO_WAY");

    private final String _stringValue;

    SparcsSettingAttribute(String inStringValue) {
        _stringValue = inStringValue;
    }

    public String getStringValue() {
        return _stringValue;
    }

    /** The attribute with that name in the settings file, or null. */
    static SparcsSettingAttribute fromStringValue(String inValue) {
        for (SparcsSettingAttribute attribute : values()) {
            if (attribute._stringValue.equalsIgnoreCase(inValue)) {
                return attribute;
            }
        }
        return null;
    }
}
