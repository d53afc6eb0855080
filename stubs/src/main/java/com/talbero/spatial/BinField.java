/* Stand-in for the platform's com.talbero.spatial.BinField, which is not in this tree. */
package com.talbero.spatial;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the bin model entities (AbstractBin, BinAncestor, BinCoordinateDetail, BinGroup, BinName, BinNameTable, BinType); each id names the getter of its entity (or a dotted path of getters). */
public class BinField {

    public static final MetafieldId ABN_BIN_ANCESTOR_SET = MetafieldIdFactory.valueOf("abnBinAncestorSet");
    public static final MetafieldId ABN_BIN_LEVEL = MetafieldIdFactory.valueOf("abnBinLevel");
    public static final MetafieldId ABN_BIN_TYPE = MetafieldIdFactory.valueOf("abnBinType");
    public static final MetafieldId ABN_CENTERLINE = MetafieldIdFactory.valueOf("abnCenterline");
    public static final MetafieldId ABN_CHANGED = MetafieldIdFactory.valueOf("abnChanged");
    public static final MetafieldId ABN_CHANGER = MetafieldIdFactory.valueOf("abnChanger");
    public static final MetafieldId ABN_CREATED = MetafieldIdFactory.valueOf("abnCreated");
    public static final MetafieldId ABN_CREATOR = MetafieldIdFactory.valueOf("abnCreator");
    public static final MetafieldId ABN_GEODETIC_ANCHOR_LATITUDE = MetafieldIdFactory.valueOf("abnGeodeticAnchorLatitude");
    public static final MetafieldId ABN_GEODETIC_ANCHOR_LONGITUDE = MetafieldIdFactory.valueOf("abnGeodeticAnchorLongitude");
    public static final MetafieldId ABN_GEODETIC_ANCHOR_ORIENTATION = MetafieldIdFactory.valueOf("abnGeodeticAnchorOrientation");
    public static final MetafieldId ABN_GKEY = MetafieldIdFactory.valueOf("abnGkey");
    public static final MetafieldId ABN_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("abnLifeCycleState");
    public static final MetafieldId ABN_LONG_NAME = MetafieldIdFactory.valueOf("abnLongName");
    public static final MetafieldId ABN_NAME = MetafieldIdFactory.valueOf("abnName");
    public static final MetafieldId ABN_NAME_ALT = MetafieldIdFactory.valueOf("abnNameAlt");
    public static final MetafieldId ABN_PARENT_BIN = MetafieldIdFactory.valueOf("abnParentBin");
    public static final MetafieldId ABN_POLYGON = MetafieldIdFactory.valueOf("abnPolygon");
    public static final MetafieldId ABN_SUB_TYPE = MetafieldIdFactory.valueOf("abnSubType");
    public static final MetafieldId ABN_VERTICAL_MAX = MetafieldIdFactory.valueOf("abnVerticalMax");
    public static final MetafieldId ABN_VERTICAL_MIN = MetafieldIdFactory.valueOf("abnVerticalMin");
    public static final MetafieldId ABN_Z_INDEX_MAX = MetafieldIdFactory.valueOf("abnZIndexMax");
    public static final MetafieldId ABN_Z_INDEX_MIN = MetafieldIdFactory.valueOf("abnZIndexMin");
    public static final MetafieldId BAN_ANCESTOR_BIN = MetafieldIdFactory.valueOf("banAncestorBin");
    public static final MetafieldId BAN_ANCESTOR_LEVEL = MetafieldIdFactory.valueOf("banAncestorLevel");
    public static final MetafieldId BAN_BIN = MetafieldIdFactory.valueOf("banBin");
    public static final MetafieldId BAN_BIN_LEVEL = MetafieldIdFactory.valueOf("banBinLevel");
    public static final MetafieldId BCD_ID = MetafieldIdFactory.valueOf("bcdId");
    public static final MetafieldId BCD_OWNER_BIN = MetafieldIdFactory.valueOf("bcdOwnerBin");
    public static final MetafieldId BCD_SEQUENCE = MetafieldIdFactory.valueOf("bcdSequence");
    public static final MetafieldId BGP_NAME = MetafieldIdFactory.valueOf("bgpName");
    public static final MetafieldId BGP_OWNING_BIN = MetafieldIdFactory.valueOf("bgpOwningBin");
    public static final MetafieldId BNM_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("bnmLifeCycleState");
    public static final MetafieldId BNM_LOGICAL_POSITION = MetafieldIdFactory.valueOf("bnmLogicalPosition");
    public static final MetafieldId BNM_NAME_TABLE = MetafieldIdFactory.valueOf("bnmNameTable");
    public static final MetafieldId BNM_USER_NAME = MetafieldIdFactory.valueOf("bnmUserName");
    public static final MetafieldId BNT_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("bntLifeCycleState");
    public static final MetafieldId BNT_OWNING_BIN = MetafieldIdFactory.valueOf("bntOwningBin");
    public static final MetafieldId BNT_TABLE_INDEX = MetafieldIdFactory.valueOf("bntTableIndex");
    public static final MetafieldId BNT_TABLE_NAME = MetafieldIdFactory.valueOf("bntTableName");
    public static final MetafieldId BTP_ID = MetafieldIdFactory.valueOf("btpId");

    private BinField() {
    }
}
