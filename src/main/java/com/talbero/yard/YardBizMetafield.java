package com.talbero.yard;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Business-layer field ids of the yard module: form-only values, synthesized (computed) fields and
 * aliases of entity fields that forms, the facade and the yard editor exchange in FieldChanges and
 * ValueObjects. The key string follows the constant name split at each underscore (camel case);
 * keys that name an entity field match that entity's getter (e.g. "tzaGroupName" -> getTzaGroupName()),
 * and where the web layer (YardGuiMetafield) has the same field the key is the same.
 */
public interface YardBizMetafield {

    // AbstractBin / AbstractYardBlock
    public static final MetafieldId ABN_CONNECTION_POINT = MetafieldIdFactory.valueOf("abnConnectionPoint");
    /**
     * Only the string passed to valueOf names the field, and the constant is just the Java handle.
     * Renaming the constant leaves the key alone. Editing the string breaks its match with the
     * entity getter and with the YardGuiMetafield key.
     */
    public static final MetafieldId AYBLK_BLOCK_TYPE = MetafieldIdFactory.valueOf("ayblkBlockType");
    /** Logical-block icon shown as "id - name" in a drop down. */
    public static final MetafieldId AYBLK_ICON_ID_AND_NAME = MetafieldIdFactory.valueOf("ayblkIconIdAndName");

    // YardSection
    public static final MetafieldId ASN_ROW_NAME_STANDARD = MetafieldIdFactory.valueOf("asnRowNameStandard");
    public static final MetafieldId ASN_ROW_NAME_ALTERNATE = MetafieldIdFactory.valueOf("asnRowNameAlternate");
    /**
     * No entity prefix here, so the key is the constant name in camel case as it stands.
     */
    public static final MetafieldId SECTION_PHYSICAL_LENGTH = MetafieldIdFactory.valueOf("sectionPhysicalLength");

    // Row/column range entered on the create-section forms
    public static final MetafieldId FORM_DATA_FIRST_ROW = MetafieldIdFactory.valueOf("formDataFirstRow");
    public static final MetafieldId FORM_DATA_LAST_ROW = MetafieldIdFactory.valueOf("formDataLastRow");
    public static final MetafieldId FORM_DATA_FIRST_COLUMN = MetafieldIdFactory.valueOf("formDataFirstColumn");
    public static final MetafieldId FORM_DATA_LAST_COLUMN = MetafieldIdFactory.valueOf("formDataLastColumn");

    // Bin coordinate details (synthesized by YardSynthesizer)
    public static final MetafieldId BCD_X_COORD = MetafieldIdFactory.valueOf("bcdXCoord");
    public static final MetafieldId BCD_Y_COORD = MetafieldIdFactory.valueOf("bcdYCoord");
    public static final MetafieldId BCD_LATITUDE = MetafieldIdFactory.valueOf("bcdLatitude");
    public static final MetafieldId BCD_LONGITUDE = MetafieldIdFactory.valueOf("bcdLongitude");
    /**
     * GPS and BCD latitude/longitude are separate keys, and neither is an alias of the other.
     */
    public static final MetafieldId GPS_LATITUDE = MetafieldIdFactory.valueOf("gpsLatitude");
    public static final MetafieldId GPS_LONGITUDE = MetafieldIdFactory.valueOf("gpsLongitude");

    // Swap history (synthesized)
    public static final MetafieldId SH_FORMATTED_SWAP_DETAILS = MetafieldIdFactory.valueOf("shFormattedSwapDetails");

    // Berth marker
    public static final MetafieldId BHM_NAME_AND_TYPE_LOV = MetafieldIdFactory.valueOf("bhmNameAndTypeLov");

    // Bin paths
    public static final MetafieldId BPH_INGRESS_GEOMETRY = MetafieldIdFactory.valueOf("bphIngressGeometry");
    public static final MetafieldId BPH_EGRESS_GEOMETRY = MetafieldIdFactory.valueOf("bphEgressGeometry");
    public static final MetafieldId BPH_VERTEX_PATH_RATIO = MetafieldIdFactory.valueOf("bphVertexPathRatio");

    // Graph vertices and paths
    public static final MetafieldId GRV_ID_UI_VALUE = MetafieldIdFactory.valueOf("grvIdUiValue");
    /**
     * From and to vertex ids carry no grv or gre prefix, so their keys are exactly the constant
     * names in camel case.
     */
    public static final MetafieldId FROM_VERTEX_ID = MetafieldIdFactory.valueOf("fromVertexId");
    public static final MetafieldId TO_VERTEX_ID = MetafieldIdFactory.valueOf("toVertexId");
    public static final MetafieldId GRE_IS_TWO_WAY_PATH = MetafieldIdFactory.valueOf("greIsTwoWayPath");
    public static final MetafieldId GRE_OTHER_PATH_GKEY = MetafieldIdFactory.valueOf("greOtherPathGkey");
    /** Spelling kept as the web layer has it. */
    public static final MetafieldId GRE_FORMATED_PATH = MetafieldIdFactory.valueOf("greFormatedPath");

    // NonStackBlock
    public static final MetafieldId NSBLK_INGRESS_VERTEX = MetafieldIdFactory.valueOf("nsblkIngressVertex");
    public static final MetafieldId NSBLK_EGRESS_VERTEX = MetafieldIdFactory.valueOf("nsblkEgressVertex");

    // Prestage location display offsets
    public static final MetafieldId PSL_TOP_OFFSET = MetafieldIdFactory.valueOf("pslTopOffset");
    public static final MetafieldId PSL_BOTTOM_OFFSET = MetafieldIdFactory.valueOf("pslBottomOffset");
    public static final MetafieldId PSL_LEFT_OFFSET = MetafieldIdFactory.valueOf("pslLeftOffset");
    public static final MetafieldId PSL_RIGHT_OFFSET = MetafieldIdFactory.valueOf("pslRightOffset");

    // StackBlock
    public static final MetafieldId STKBLK_REEFER_COL = MetafieldIdFactory.valueOf("stkblkReeferCol");
    /**
     * The centimetre unit is part of the key.
     */
    public static final MetafieldId STKBLK_REEFER_COL_SPACING_CM = MetafieldIdFactory.valueOf("stkblkReeferColSpacingCm");
    /**
     * Each corner stack has a UI name and a host name under separate keys. Top-left and
     * bottom-right come as two matching pairs.
     */
    public static final MetafieldId STKBLK_TOP_LEFT_STACK_UI_NAME = MetafieldIdFactory.valueOf("stkblkTopLeftStackUiName");
    public static final MetafieldId STKBLK_TOP_LEFT_STACK_HOST_NAME = MetafieldIdFactory.valueOf("stkblkTopLeftStackHostName");
    public static final MetafieldId STKBLK_BOTTOM_RIGHT_STACK_UI_NAME = MetafieldIdFactory.valueOf("stkblkBottomRightStackUiName");
    public static final MetafieldId STKBLK_BOTTOM_RIGHT_STACK_HOST_NAME = MetafieldIdFactory.valueOf("stkblkBottomRightStackHostName");

    // Rail track (meters) and its display (pixels)
    public static final MetafieldId TPT_TRACK_WIDTH = MetafieldIdFactory.valueOf("tptTrackWidth");
    public static final MetafieldId TPT_TOP_OFFSET = MetafieldIdFactory.valueOf("tptTopOffset");
    public static final MetafieldId TPT_WIDTH = MetafieldIdFactory.valueOf("tptWidth");
    public static final MetafieldId TPS_SPOT_LENGTH = MetafieldIdFactory.valueOf("tpsSpotLength");
    public static final MetafieldId TPS_LEFT_OFFSET = MetafieldIdFactory.valueOf("tpsLeftOffset");
    public static final MetafieldId TPS_LENGTH = MetafieldIdFactory.valueOf("tpsLength");

    // TransferZoneAssociation
    public static final MetafieldId TZA_STOWAGE_BIN = MetafieldIdFactory.valueOf("tzaStowageBin");
    public static final MetafieldId TZA_TRANSFER_ZONE_BIN = MetafieldIdFactory.valueOf("tzaTransferZoneBin");
    public static final MetafieldId TZA_GROUP_NAME = MetafieldIdFactory.valueOf("tzaGroupName");
    public static final MetafieldId TZA_LOCATION = MetafieldIdFactory.valueOf("tzaLocation");
    /**
     * Start and end index are separate keys, read as a pair.
     */
    public static final MetafieldId TZA_START_LOC_INDEX = MetafieldIdFactory.valueOf("tzaStartLocIndex");
    public static final MetafieldId TZA_END_LOC_INDEX = MetafieldIdFactory.valueOf("tzaEndLocIndex");

    // Yard model
    /** The drop down (LOV) of all bins of the yard model. */
    public static final MetafieldId YARD_MODEL_CHILD_ABSTRACT_BIN_LOV = MetafieldIdFactory.valueOf("yardModelChildAbstractBinLov");
}
