/* Stand-in for the platform's com.talbero.framework.presentation.util.DisplayMode, which is not in this tree. */
package com.talbero.framework.presentation.util;

/** How a field is shown. */
public enum DisplayMode {
    EDITABLE, VIEW_ONLY, HIDDEN
}
