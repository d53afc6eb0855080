/* Stand-in for the platform's com.talbero.framework.util.ConversionUtils, which is not in this tree. */
package com.talbero.framework.util;

import java.math.RoundingMode;

/** Number conversion settings. */
public class ConversionUtils {
    private ConversionUtils() {
    }

    /** How decimals are rounded for display. */
    public static RoundingMode getDefaultDecimalRoundingMode() {
        return RoundingMode.HALF_UP;
    }
}
