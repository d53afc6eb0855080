/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.ColorHelper, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.util.AtomizedEnum;
import com.ulcjava.base.application.util.Color;

/** ULC colours from names and from the background colour an atom declares. */
public class ColorHelper {

    private ColorHelper() {
    }

    /** The colour of a name ("gainsboro", "#rrggbb", "r,g,b"); null when it is not a colour. */
    public static Color convertColorFromArbitraryString(String inColor) {
        java.awt.Color awt = com.talbero.framework.presentation.color.ColorHelper.convertColorFromName(inColor);
        return awt == null ? null : new Color(awt.getRed(), awt.getGreen(), awt.getBlue());
    }

    /** The background colour the atom declares; null when it declares none. */
    public static Color getEnumColor(AtomizedEnum inEnum) {
        return inEnum == null ? null : convertColorFromArbitraryString(inEnum.getBackgroundColor());
    }

    /** Black or white, whichever reads better on the background colour inBackgroundColor; null for no colour. */
    public static Color getSuitableForegroundColor(String inBackgroundColor) {
        Color background = convertColorFromArbitraryString(inBackgroundColor);
        if (background == null) {
            return null;
        }
        double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
        return luminance > 140 ? new Color(0, 0, 0) : new Color(255, 255, 255);
    }
}
