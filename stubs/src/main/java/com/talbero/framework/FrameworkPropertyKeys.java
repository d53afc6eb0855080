/* Stand-in for the platform's com.talbero.framework.FrameworkPropertyKeys, which is not in this tree. */
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Message keys of the framework, with their default wording. */
public class FrameworkPropertyKeys {
    public static final PropertyKey CRUD__INVALID_FIELD_VALUE = PropertyKeyFactory.keyWithFormat("CRUD__INVALID_FIELD_VALUE", "Crud invalid field value");
    public static final PropertyKey ERROR__NULL_MESSAGE = PropertyKeyFactory.keyWithFormat("ERROR__NULL_MESSAGE", "{0}");
    public static final PropertyKey FAILURE__CREATE = PropertyKeyFactory.keyWithFormat("FAILURE__CREATE", "Create: {0}");
    public static final PropertyKey FAILURE__UPGRADE = PropertyKeyFactory.keyWithFormat("FAILURE__UPGRADE", "Upgrade: {0}");
    public static final PropertyKey LABEL_ACTION_OK = PropertyKeyFactory.keyWithFormat("LABEL_ACTION_OK", "Action ok");

    private FrameworkPropertyKeys() {
    }
}
