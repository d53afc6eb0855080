/* Stand-in for the platform's com.talbero.framework.FrameworkLabelPropertyKeys, which is not in this tree. */
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Message keys of the framework, with their default wording. */
public class FrameworkLabelPropertyKeys {
    public static final PropertyKey LABEL_ACTION_DELETE = PropertyKeyFactory.keyWithFormat("LABEL_ACTION_DELETE", "Action delete");
    public static final PropertyKey LABEL_ACTION_DUPLICATE = PropertyKeyFactory.keyWithFormat("LABEL_ACTION_DUPLICATE", "Action duplicate");
    public static final PropertyKey LABEL_FRAME_WARNING = PropertyKeyFactory.keyWithFormat("LABEL_FRAME_WARNING", "Frame warning");

    private FrameworkLabelPropertyKeys() {
    }
}
