/* Stand-in for the platform's com.talbero.framework.presentation.color.ColorHelper, which is not in this tree. */
package com.talbero.framework.presentation.color;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Turns colour names (CSS/X11 names such as "gainsboro"), "#rrggbb" and "r,g,b" strings into colours. */
public class ColorHelper {

    private static final Map<String, Integer> NAMED = new HashMap<>();

    static {
        Object[][] names = {
                {"black", 0x000000}, {"white", 0xffffff}, {"red", 0xff0000}, {"green", 0x008000}, {"blue", 0x0000ff},
                {"yellow", 0xffff00}, {"cyan", 0x00ffff}, {"aqua", 0x00ffff}, {"magenta", 0xff00ff}, {"fuchsia", 0xff00ff},
                {"gray", 0x808080}, {"grey", 0x808080}, {"darkgray", 0xa9a9a9}, {"darkgrey", 0xa9a9a9},
                {"lightgray", 0xd3d3d3}, {"lightgrey", 0xd3d3d3}, {"dimgray", 0x696969}, {"silver", 0xc0c0c0},
                {"gainsboro", 0xdcdcdc}, {"whitesmoke", 0xf5f5f5}, {"lightslategray", 0x778899}, {"slategray", 0x708090},
                {"darkslategray", 0x2f4f4f}, {"darkslateblue", 0x483d8b}, {"slateblue", 0x6a5acd}, {"steelblue", 0x4682b4},
                {"lightblue", 0xadd8e6}, {"skyblue", 0x87ceeb}, {"navy", 0x000080}, {"darkblue", 0x00008b},
                {"royalblue", 0x4169e1}, {"cornflowerblue", 0x6495ed}, {"teal", 0x008080}, {"olive", 0x808000},
                {"maroon", 0x800000}, {"lime", 0x00ff00}, {"springgreen", 0x00ff7f}, {"lightgreen", 0x90ee90},
                {"darkgreen", 0x006400}, {"orange", 0xffa500}, {"darkorange", 0xff8c00}, {"purple", 0x800080},
                {"violet", 0xee82ee}, {"orchid", 0xda70d6}, {"plum", 0xdda0dd}, {"pink", 0xffc0cb}, {"brown", 0xa52a2a},
                {"tan", 0xd2b48c}, {"khaki", 0xf0e68c}, {"beige", 0xf5f5dc}, {"wheat", 0xf5deb3}, {"salmon", 0xfa8072},
                {"coral", 0xff7f50}, {"gold", 0xffd700}, {"ivory", 0xfffff0}, {"lavender", 0xe6e6fa},
                {"lightyellow", 0xffffe0}, {"darkred", 0x8b0000}, {"crimson", 0xdc143c}, {"tomato", 0xff6347},
                {"chocolate", 0xd2691e}, {"sienna", 0xa0522d}, {"turquoise", 0x40e0d0}, {"indigo", 0x4b0082},
                {"seagreen", 0x2e8b57}, {"mediumseagreen", 0x3cb371}, {"goldenrod", 0xdaa520}, {"mediumpurple", 0x9370db},
                {"peru", 0xcd853f}, {"darkkhaki", 0xbdb76b}, {"sandybrown", 0xf4a460}, {"lightsteelblue", 0xb0c4de},
                {"lightsalmon", 0xffa07a}, {"burlywood", 0xdeb887}, {"rosybrown", 0xbc8f8f}, {"thistle", 0xd8bfd8},
                {"indianred", 0xcd5c5c},
        };
        for (Object[] entry : names) {
            NAMED.put((String) entry[0], (Integer) entry[1]);
        }
    }

    private ColorHelper() {
    }

    /** The colour named inName ("gainsboro", "#dcdcdc" or "220,220,220"); null for an unknown or empty name. */
    public static Color convertColorFromName(String inName) {
        if (inName == null || inName.trim().isEmpty()) {
            return null;
        }
        String name = inName.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        Integer rgb = NAMED.get(name);
        if (rgb != null) {
            return new Color(rgb);
        }
        try {
            if (name.startsWith("#") || name.startsWith("0x")) {
                return new Color(Integer.parseInt(name.substring(name.startsWith("#") ? 1 : 2), 16));
            }
            String[] parts = name.split(",");
            if (parts.length == 3) {
                return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
