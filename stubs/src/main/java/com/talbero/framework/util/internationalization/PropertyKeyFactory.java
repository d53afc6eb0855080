/* Stand-in for the platform's com.talbero.framework.util.internationalization.PropertyKeyFactory, which is not in this tree. */
package com.talbero.framework.util.internationalization;

/** Makes message keys. */
public class PropertyKeyFactory {
    private PropertyKeyFactory() {
    }

    public static PropertyKey keyWithFormat(String inKey, String inFormat) {
        return new PropertyKey(inKey, inFormat);
    }
}
