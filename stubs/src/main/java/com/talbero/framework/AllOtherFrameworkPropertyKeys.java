/* Stand-in for the platform's com.talbero.framework.AllOtherFrameworkPropertyKeys, which is not in this tree. */
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Message keys of the framework, with their default wording. */
public class AllOtherFrameworkPropertyKeys {
    public static final PropertyKey CONFIRM__DELETE_TITLE = PropertyKeyFactory.keyWithFormat("CONFIRM__DELETE_TITLE", "Confirm delete title");
    public static final PropertyKey VALIDATION__INTERCEPTION__UNCHECKED_EXCEPTION = PropertyKeyFactory.keyWithFormat("VALIDATION__INTERCEPTION__UNCHECKED_EXCEPTION", "Validation interception unchecked exception");

    private AllOtherFrameworkPropertyKeys() {
    }
}
