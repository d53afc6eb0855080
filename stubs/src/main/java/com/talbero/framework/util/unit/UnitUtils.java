/* Stand-in for the platform's com.talbero.framework.util.unit.UnitUtils, which is not in this tree. */
package com.talbero.framework.util.unit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/** Unit conversion and formatting. */
public class UnitUtils {
    private UnitUtils() {
    }

    /** inValue in inFrom units, expressed in inTo units (null stays null). */
    public static Double convertTo(Double inValue, MeasurementUnit inFrom, MeasurementUnit inTo) {
        if (inValue == null) {
            return null;
        }
        return inValue * inFrom.getBaseUnitsPerUnit() / inTo.getBaseUnitsPerUnit();
    }

    /** inValue in inFrom units, expressed in inTo units. */
    public static double convertTo(double inValue, MeasurementUnit inFrom, MeasurementUnit inTo) {
        return inValue * inFrom.getBaseUnitsPerUnit() / inTo.getBaseUnitsPerUnit();
    }

    /** A stored value (in inDataUnit) shown in inUserUnit, rounded to two decimals with inRoundingMode. */
    public static String formatMeasuredField(Locale inLocale, MeasurementUnit inDataUnit, MeasurementUnit inUserUnit, Object inValue,
                                             RoundingMode inRoundingMode) {
        if (!(inValue instanceof Number)) {
            return inValue == null ? "" : inValue.toString();
        }
        Double converted = convertTo(((Number) inValue).doubleValue(), inDataUnit, inUserUnit);
        BigDecimal rounded = BigDecimal.valueOf(converted).setScale(2, inRoundingMode == null ? RoundingMode.HALF_UP : inRoundingMode);
        NumberFormat format = NumberFormat.getNumberInstance(inLocale == null ? Locale.ENGLISH : inLocale);
        format.setMaximumFractionDigits(2);
        return format.format(rounded);
    }
}
