/* Stand-in for the platform's com.talbero.carina.rest.constant.CarinaFieldNamingStrategy, which is not in this tree. */
package com.talbero.carina.rest.constant;

import com.google.gson.FieldNamingStrategy;

/**
 * JSON field naming of REST beans.
 */
public final class CarinaFieldNamingStrategy {

    /** Fields written "_name" in Java are named "name" in JSON. */
    public static final FieldNamingStrategy UNDERSCORE_FIELD_NAMING_STRATEGY = inField -> {
        String name = inField.getName();
        return name.startsWith("_") && name.length() > 1 ? name.substring(1) : name;
    };

    private CarinaFieldNamingStrategy() {
    }
}
