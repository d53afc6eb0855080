/* Stand-in for the platform's com.talbero.framework.presentation.metafields.FieldUsage, which is not in this tree. */
package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.util.DisplayMode;

/** How a view uses a field: its label, the list of values it picks from, whether it is required and shown. */
public interface FieldUsage {
    MetafieldId getMetafieldId();

    String getLabel();

    /** The key of the list of values the field is chosen from; null for a free-entry field. */
    LovKey getLovKey();

    boolean isRequired();

    DisplayMode getDisplayMode();
}
