/* Stand-in for the platform's com.talbero.argo.ArgoField, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of the argo entities (yard, facility, complex, CHE, stack status ...); each id is the getter name. */
public class ArgoField {
    private ArgoField() {
    }

    public static final MetafieldId CHEZONE_CHE_ID = MetafieldIdFactory.valueOf("chezoneCheId");
    public static final MetafieldId CHEZONE_GKEY = MetafieldIdFactory.valueOf("chezoneGkey");
    public static final MetafieldId CHEZONE_ORD_FIRST_COLUMN = MetafieldIdFactory.valueOf("chezoneOrdFirstColumn");
    public static final MetafieldId CHEZONE_ORD_FIRST_ROW = MetafieldIdFactory.valueOf("chezoneOrdFirstRow");
    public static final MetafieldId CHEZONE_ORD_LAST_COLUMN = MetafieldIdFactory.valueOf("chezoneOrdLastColumn");
    public static final MetafieldId CHEZONE_ORD_LAST_ROW = MetafieldIdFactory.valueOf("chezoneOrdLastRow");
    public static final MetafieldId CHEZONE_PKEY = MetafieldIdFactory.valueOf("chezonePkey");
    public static final MetafieldId CHEZONE_SEL_BLOCK = MetafieldIdFactory.valueOf("chezoneSelBlock");
    public static final MetafieldId CHEZONE_YARD = MetafieldIdFactory.valueOf("chezoneYard");
    public static final MetafieldId CHE_GKEY = MetafieldIdFactory.valueOf("cheGkey");
    public static final MetafieldId CHE_ID = MetafieldIdFactory.valueOf("cheId");
    public static final MetafieldId CHE_IS_AUTOMATED = MetafieldIdFactory.valueOf("cheIsAutomated");
    public static final MetafieldId CHE_JOB_STEP_STATE_ENUM = MetafieldIdFactory.valueOf("cheJobStepStateEnum");
    public static final MetafieldId CHE_KIND_ENUM = MetafieldIdFactory.valueOf("cheKindEnum");
    public static final MetafieldId CHE_LAST_KNOWN_LOC_POS = MetafieldIdFactory.valueOf("cheLastKnownLocPos");
    public static final MetafieldId CHE_LAST_POSITION = MetafieldIdFactory.valueOf("cheLastPosition");
    public static final MetafieldId CHE_LOGIN_NAME = MetafieldIdFactory.valueOf("cheLoginName");
    public static final MetafieldId CHE_POOL = MetafieldIdFactory.valueOf("chePool");
    public static final MetafieldId CHE_SHORT_NAME = MetafieldIdFactory.valueOf("cheShortName");
    public static final MetafieldId CHE_STATUS_ENUM = MetafieldIdFactory.valueOf("cheStatusEnum");
    public static final MetafieldId CHE_YARD = MetafieldIdFactory.valueOf("cheYard");
    public static final MetafieldId CPX_BERTH_MODEL_GKEY = MetafieldIdFactory.valueOf("cpxBerthModelGkey");
    public static final MetafieldId CPX_ID = MetafieldIdFactory.valueOf("cpxId");
    public static final MetafieldId CPX_OPERATOR = MetafieldIdFactory.valueOf("cpxOperator");
    public static final MetafieldId CVD_E_T_A = MetafieldIdFactory.valueOf("cvdETA");
    public static final MetafieldId CVD_E_T_D = MetafieldIdFactory.valueOf("cvdETD");
    public static final MetafieldId CV_CARRIER_MODE = MetafieldIdFactory.valueOf("cvCarrierMode");
    public static final MetafieldId CV_COMPLEX = MetafieldIdFactory.valueOf("cvComplex");
    public static final MetafieldId CV_ID = MetafieldIdFactory.valueOf("cvId");
    public static final MetafieldId ENSET_GKEY = MetafieldIdFactory.valueOf("ensetGkey");
    public static final MetafieldId ENSET_OPERATOR = MetafieldIdFactory.valueOf("ensetOperator");
    public static final MetafieldId FCY_COMPLEX = MetafieldIdFactory.valueOf("fcyComplex");
    public static final MetafieldId FCY_ID = MetafieldIdFactory.valueOf("fcyId");
    public static final MetafieldId LOCKTYPE_ID = MetafieldIdFactory.valueOf("locktypeId");
    public static final MetafieldId LOCK_QUALIFIER = MetafieldIdFactory.valueOf("lockQualifier");
    public static final MetafieldId MOVEKINDALLOWED_BIN = MetafieldIdFactory.valueOf("movekindallowedBin");
    public static final MetafieldId MOVEKINDALLOWED_GKEY = MetafieldIdFactory.valueOf("movekindallowedGkey");
    public static final MetafieldId MOVEKINDALLOWED_MOVE_KINDS = MetafieldIdFactory.valueOf("movekindallowedMoveKinds");
    public static final MetafieldId MOVEKINDALLOWED_PKEY = MetafieldIdFactory.valueOf("movekindallowedPkey");
    public static final MetafieldId MOVEKINDALLOWED_YARD = MetafieldIdFactory.valueOf("movekindallowedYard");
    public static final MetafieldId OPR_ID = MetafieldIdFactory.valueOf("oprId");
    public static final MetafieldId POINTOFWORK_CHE_ID = MetafieldIdFactory.valueOf("pointofworkCheId");
    public static final MetafieldId POINTOFWORK_IS_RAIL_POW = MetafieldIdFactory.valueOf("pointofworkIsRailPow");
    public static final MetafieldId POINTOFWORK_NAME = MetafieldIdFactory.valueOf("pointofworkName");
    public static final MetafieldId POINTOFWORK_PKEY = MetafieldIdFactory.valueOf("pointofworkPkey");
    public static final MetafieldId POINTOFWORK_YARD = MetafieldIdFactory.valueOf("pointofworkYard");
    public static final MetafieldId POOL_NAME = MetafieldIdFactory.valueOf("poolName");
    public static final MetafieldId POOL_PKEY = MetafieldIdFactory.valueOf("poolPkey");
    public static final MetafieldId POOL_YARD = MetafieldIdFactory.valueOf("poolYard");
    public static final MetafieldId POS_BIN = MetafieldIdFactory.valueOf("posBin");
    public static final MetafieldId POS_LOC_GKEY = MetafieldIdFactory.valueOf("posLocGkey");
    public static final MetafieldId POS_LOC_ID = MetafieldIdFactory.valueOf("posLocId");
    public static final MetafieldId POS_LOC_TYPE = MetafieldIdFactory.valueOf("posLocType");
    public static final MetafieldId POS_NAME = MetafieldIdFactory.valueOf("posName");
    public static final MetafieldId POS_SLOT = MetafieldIdFactory.valueOf("posSlot");
    public static final MetafieldId POS_TIER = MetafieldIdFactory.valueOf("posTier");
    public static final MetafieldId STACKSTATUS_BIN = MetafieldIdFactory.valueOf("stackstatusBin");
    public static final MetafieldId STACKSTATUS_BIN_NAME = MetafieldIdFactory.valueOf("stackstatusBinName");
    public static final MetafieldId STACKSTATUS_GKEY = MetafieldIdFactory.valueOf("stackstatusGkey");
    public static final MetafieldId STACKSTATUS_STATUS_CHARS = MetafieldIdFactory.valueOf("stackstatusStatusChars");
    public static final MetafieldId STACKSTATUS_YARD = MetafieldIdFactory.valueOf("stackstatusYard");
    public static final MetafieldId WORKSHIFT_OWNER_POW = MetafieldIdFactory.valueOf("workshiftOwnerPow");
    public static final MetafieldId WORKSHIFT_PKEY = MetafieldIdFactory.valueOf("workshiftPkey");
    public static final MetafieldId WORKSHIFT_SHIFT_NAME = MetafieldIdFactory.valueOf("workshiftShiftName");
    public static final MetafieldId WORKSHIFT_START_TIME = MetafieldIdFactory.valueOf("workshiftStartTime");
    public static final MetafieldId WORKSHIFT_YARD = MetafieldIdFactory.valueOf("workshiftYard");
    public static final MetafieldId YBS_YARD = MetafieldIdFactory.valueOf("ybsYard");
    public static final MetafieldId YRD_BERTH_TEXT_FILE = MetafieldIdFactory.valueOf("yrdBerthTextFile");
    public static final MetafieldId YRD_BIN_MODEL = MetafieldIdFactory.valueOf("yrdBinModel");
    public static final MetafieldId YRD_COMPILED_YARD = MetafieldIdFactory.valueOf("yrdCompiledYard");
    public static final MetafieldId YRD_FACILITY = MetafieldIdFactory.valueOf("yrdFacility");
    public static final MetafieldId YRD_GKEY = MetafieldIdFactory.valueOf("yrdGkey");
    public static final MetafieldId YRD_ID = MetafieldIdFactory.valueOf("yrdId");
    public static final MetafieldId YRD_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("yrdLifeCycleState");
    public static final MetafieldId YRD_SPARCS_SETTINGS = MetafieldIdFactory.valueOf("yrdSparcsSettings");
    public static final MetafieldId YRD_XPS_IMPORT_STATE = MetafieldIdFactory.valueOf("yrdXpsImportState");
}
