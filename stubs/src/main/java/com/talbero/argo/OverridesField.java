/* Stand-in for the platform's com.talbero.argo.OverridesField, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the container section/stack overrides (AbstractCntrSection, AbstractCntrStack). */
public class OverridesField {
    private OverridesField() {
    }

    public static final MetafieldId ACNSK_ALLOWS20S = MetafieldIdFactory.valueOf("acnskAllows20s");
    public static final MetafieldId ACNSK_ALLOWS24S = MetafieldIdFactory.valueOf("acnskAllows24s");
    public static final MetafieldId ACNSK_ALLOWS30S = MetafieldIdFactory.valueOf("acnskAllows30s");
    public static final MetafieldId ACNSK_ALLOWS35S = MetafieldIdFactory.valueOf("acnskAllows35s");
    public static final MetafieldId ACNSK_ALLOWS40S = MetafieldIdFactory.valueOf("acnskAllows40s");
    public static final MetafieldId ACNSK_ALLOWS45S = MetafieldIdFactory.valueOf("acnskAllows45s");
    public static final MetafieldId ACNSK_ALLOWS48S = MetafieldIdFactory.valueOf("acnskAllows48s");
    public static final MetafieldId ACNSK_ALLOWS53S = MetafieldIdFactory.valueOf("acnskAllows53s");
    public static final MetafieldId ACNSN_DEFAULT_DOOR_DIRECTIONS = MetafieldIdFactory.valueOf("acnsnDefaultDoorDirections");
    public static final MetafieldId ACNSN_LENGTHS_ALLOWED = MetafieldIdFactory.valueOf("acnsnLengthsAllowed");
}
