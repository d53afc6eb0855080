/* Stand-in for the platform's com.talbero.framework.presentation.color.ColorHelper, which is not in this tree. */
package com.talbero.framework.presentation.color;

public class ColorHelper {
}
