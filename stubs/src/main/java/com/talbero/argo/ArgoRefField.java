/* Stand-in for the platform's com.talbero.argo.ArgoRefField, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the argo reference entities (equipment, equipment types). */
public class ArgoRefField {
    private ArgoRefField() {
    }

    public static final MetafieldId EQTYP_BASIC_LENGTH = MetafieldIdFactory.valueOf("eqtypBasicLength");
    public static final MetafieldId EQTYP_CLASS = MetafieldIdFactory.valueOf("eqtypClass");
    public static final MetafieldId EQTYP_ID = MetafieldIdFactory.valueOf("eqtypId");
    public static final MetafieldId EQTYP_ISO_GROUP = MetafieldIdFactory.valueOf("eqtypIsoGroup");
    public static final MetafieldId EQTYP_NOMINAL_HEIGHT = MetafieldIdFactory.valueOf("eqtypNominalHeight");
    public static final MetafieldId EQTYP_NOMINAL_LENGTH = MetafieldIdFactory.valueOf("eqtypNominalLength");
    public static final MetafieldId EQTYP_RFR_TYPE = MetafieldIdFactory.valueOf("eqtypRfrType");
    public static final MetafieldId EQ_HEIGHT_MM = MetafieldIdFactory.valueOf("eqHeightMm");
    public static final MetafieldId EQ_ID_NBR_ONLY = MetafieldIdFactory.valueOf("eqIdNbrOnly");
    public static final MetafieldId EQ_ID_PREFIX = MetafieldIdFactory.valueOf("eqIdPrefix");
    public static final MetafieldId EQ_IS_CONTROLLED_ATMOSPHERE_REEFER = MetafieldIdFactory.valueOf("eqIsControlledAtmosphereReefer");
    public static final MetafieldId EQ_IS_STARVENT = MetafieldIdFactory.valueOf("eqIsStarvent");
    public static final MetafieldId EQ_IS_SUPER_FREEZE_REEFER = MetafieldIdFactory.valueOf("eqIsSuperFreezeReefer");
    public static final MetafieldId EQ_TANK_RAILS = MetafieldIdFactory.valueOf("eqTankRails");
}
