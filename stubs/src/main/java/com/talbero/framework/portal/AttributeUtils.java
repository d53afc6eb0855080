/* Stand-in for the platform's com.talbero.framework.portal.AttributeUtils, which is not in this tree. */
package com.talbero.framework.portal;

/** Reads UI attribute values (which arrive as numbers or strings) as typed values. */
public class AttributeUtils {
    private AttributeUtils() {
    }

    /** inValue as a Long (a number, or a string of digits), else inDefault. */
    public static Long getAttributeAsLong(Object inValue, Long inDefault) {
        if (inValue instanceof Number) {
            return ((Number) inValue).longValue();
        }
        if (inValue instanceof String && !((String) inValue).trim().isEmpty()) {
            try {
                return Long.valueOf(((String) inValue).trim());
            } catch (NumberFormatException e) {
                return inDefault;
            }
        }
        return inDefault;
    }
}
