/* Stand-in for the platform's com.talbero.argo.ArgoPropertyKeys, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Message keys of argo, with their default wording. */
public class ArgoPropertyKeys {
    public static final PropertyKey CHE_NOT_FOUND_BY_NAME_TYPE = PropertyKeyFactory.keyWithFormat("CHE_NOT_FOUND_BY_NAME_TYPE", "No CHE named {0} of kind {1}");
    public static final PropertyKey INVALID_YARD_BIN = PropertyKeyFactory.keyWithFormat("INVALID_YARD_BIN", "{0} is not a valid position in yard {1}");
    public static final PropertyKey NO_CHE_ZONES_WITH_BLOCK_TYPE = PropertyKeyFactory.keyWithFormat("NO_CHE_ZONES_WITH_BLOCK_TYPE", "CHE {0} has no zones in blocks of type {1}");
    public static final PropertyKey REFERENCED_ENTITY_NOT_FOUND = PropertyKeyFactory.keyWithFormat("REFERENCED_ENTITY_NOT_FOUND", "{0} {1} not found");
    public static final PropertyKey VALIDATION_REQUIRED_FIELD = PropertyKeyFactory.keyWithFormat("VALIDATION_REQUIRED_FIELD", "{0} is required");
    public static final PropertyKey XPE_CHE_NOT_FOUND = PropertyKeyFactory.keyWithFormat("XPE_CHE_NOT_FOUND", "CHE {0} not found");
    public static final PropertyKey YARD_SCOPE_REQUIRED = PropertyKeyFactory.keyWithFormat("YARD_SCOPE_REQUIRED", "This requires a yard scope");

    private ArgoPropertyKeys() {
    }
}
