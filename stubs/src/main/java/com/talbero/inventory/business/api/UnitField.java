/* Stand-in for the platform's com.talbero.inventory.business.api.UnitField, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of units, unit visits and work instructions, as paths from the entity named by the prefix
 * (UFV_ = UnitFacilityVisit, UNIT_ = Unit, WI_ = WorkInstruction, ...) through its getters.
 */
public class UnitField {
    public static final MetafieldId ALFILTER_PKEY = MetafieldIdFactory.valueOf("alfilterPkey");
    public static final MetafieldId EQS_EQ_ID_FULL = MetafieldIdFactory.valueOf("eqsEqIdFull");
    public static final MetafieldId EQ_BASIC_LENGTH = MetafieldIdFactory.valueOf("eqEquipType.eqtypBasicLength");
    public static final MetafieldId EQ_EQTYPE_HEIGHT = MetafieldIdFactory.valueOf("eqEquipType.eqtypHeight");
    public static final MetafieldId EQ_EQTYPE_ID = MetafieldIdFactory.valueOf("eqEquipType.eqtypId");
    public static final MetafieldId EQ_EQTYPE_IS_CONTROLLED_ATMOSPHERE_REEFER = MetafieldIdFactory.valueOf("eqEquipType.eqtypIsControlledAtmosphereReefer");
    public static final MetafieldId EQ_EQTYPE_IS_SUPER_FREEZE_REEFER = MetafieldIdFactory.valueOf("eqEquipType.eqtypIsSuperFreezeReefer");
    public static final MetafieldId EQ_EQTYPE_IS_TEMPERATURE_CONTROLLED = MetafieldIdFactory.valueOf("eqEquipType.eqtypIsTemperatureControlled");
    public static final MetafieldId EQ_NOMINAL_LENGTH = MetafieldIdFactory.valueOf("eqEquipType.eqtypNominalLength");
    public static final MetafieldId EQ_RFR_TYPE = MetafieldIdFactory.valueOf("eqEquipType.eqtypRfrType");
    public static final MetafieldId HZRDI_HAZARDS = MetafieldIdFactory.valueOf("hzrdiHazards");
    public static final MetafieldId HZRDI_IMDG_CLASS = MetafieldIdFactory.valueOf("hzrdiImdgClass");
    public static final MetafieldId TBDU_BKG_NBR = MetafieldIdFactory.valueOf("tbduBkgNbr");
    public static final MetafieldId TBDU_BL_NBR = MetafieldIdFactory.valueOf("tbduBlNbr");
    public static final MetafieldId TBDU_CARRIER_INCOMPATIBLE_REASON = MetafieldIdFactory.valueOf("tbduCarrierIncompatibleReason");
    public static final MetafieldId TBDU_CATEGORY = MetafieldIdFactory.valueOf("tbduCategory");
    public static final MetafieldId TBDU_CLASS = MetafieldIdFactory.valueOf("tbduClass");
    public static final MetafieldId TBDU_DAMAGE_SEVERITY = MetafieldIdFactory.valueOf("tbduDamageSeverity");
    public static final MetafieldId TBDU_DRAY_STATUS = MetafieldIdFactory.valueOf("tbduDrayStatus");
    public static final MetafieldId TBDU_EQTYPE_BASIC_LENGTH = MetafieldIdFactory.valueOf("tbduEquipType.eqtypBasicLength");
    public static final MetafieldId TBDU_EQTYPE_ID = MetafieldIdFactory.valueOf("tbduEquipType.eqtypId");
    public static final MetafieldId TBDU_EQTYPE_ISO_GROUP = MetafieldIdFactory.valueOf("tbduEquipType.eqtypIsoGroup");
    public static final MetafieldId TBDU_EQTYPE_IS_CONTROLLED_ATMOSPHERE_REEFER = MetafieldIdFactory.valueOf("tbduEquipType.eqtypIsControlledAtmosphereReefer");
    public static final MetafieldId TBDU_EQTYPE_IS_OPEN = MetafieldIdFactory.valueOf("tbduEquipType.eqtypIsOpen");
    public static final MetafieldId TBDU_EQTYPE_IS_SUPER_FREEZE_REEFER = MetafieldIdFactory.valueOf("tbduEquipType.eqtypIsSuperFreezeReefer");
    public static final MetafieldId TBDU_EQTYPE_NOMINAL_HEIGHT = MetafieldIdFactory.valueOf("tbduEquipType.eqtypNominalHeight");
    public static final MetafieldId TBDU_EQTYPE_NOMINAL_LENGTH = MetafieldIdFactory.valueOf("tbduEquipType.eqtypNominalLength");
    public static final MetafieldId TBDU_EQTYPE_RFR_TYPE = MetafieldIdFactory.valueOf("tbduEquipType.eqtypRfrType");
    public static final MetafieldId TBDU_EQUIP_TYPE = MetafieldIdFactory.valueOf("tbduEquipType");
    public static final MetafieldId TBDU_FACILITY = MetafieldIdFactory.valueOf("tbduFacility");
    public static final MetafieldId TBDU_FREIGHT_KIND = MetafieldIdFactory.valueOf("tbduFreightKind");
    public static final MetafieldId TBDU_GKEY = MetafieldIdFactory.valueOf("tbduGkey");
    public static final MetafieldId TBDU_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("tbduGoodsAndCtrWtKg");
    public static final MetafieldId TBDU_IB_CV = MetafieldIdFactory.valueOf("tbduIbCv");
    public static final MetafieldId TBDU_IB_CV_ID = MetafieldIdFactory.valueOf("tbduIbCv.cvId");
    public static final MetafieldId TBDU_IB__CV_CARRIER_MODE = MetafieldIdFactory.valueOf("tbduIbCv.cvCarrierMode");
    public static final MetafieldId TBDU_IMDG_TYPES = MetafieldIdFactory.valueOf("tbduImdgTypes");
    public static final MetafieldId TBDU_IS_HAZARDOUS = MetafieldIdFactory.valueOf("tbduIsHazardous");
    public static final MetafieldId TBDU_IS_OOG = MetafieldIdFactory.valueOf("tbduIsOog");
    public static final MetafieldId TBDU_IS_PENDING_DELETE = MetafieldIdFactory.valueOf("tbduIsPendingDelete");
    public static final MetafieldId TBDU_OBSOLETE_RAIL_CONE_STATUS = MetafieldIdFactory.valueOf("tbduObsoleteRailConeStatus");
    public static final MetafieldId TBDU_OB_CV = MetafieldIdFactory.valueOf("tbduObCv");
    public static final MetafieldId TBDU_OB_CV_CARRIER_MODE = MetafieldIdFactory.valueOf("tbduObCv.cvCarrierMode");
    public static final MetafieldId TBDU_OB_CV_ID = MetafieldIdFactory.valueOf("tbduObCv.cvId");
    public static final MetafieldId TBDU_OOG_BACK_CM = MetafieldIdFactory.valueOf("tbduOogBackCm");
    public static final MetafieldId TBDU_OOG_FRONT_CM = MetafieldIdFactory.valueOf("tbduOogFrontCm");
    public static final MetafieldId TBDU_OOG_LEFT_CM = MetafieldIdFactory.valueOf("tbduOogLeftCm");
    public static final MetafieldId TBDU_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("tbduOogRightCm");
    public static final MetafieldId TBDU_OOG_TOP_CM = MetafieldIdFactory.valueOf("tbduOogTopCm");
    public static final MetafieldId TBDU_PICK_INSTRUCTION = MetafieldIdFactory.valueOf("tbduPickInstruction");
    public static final MetafieldId TBDU_POD1_ID = MetafieldIdFactory.valueOf("tbduPod1Id");
    public static final MetafieldId TBDU_POD2_ID = MetafieldIdFactory.valueOf("tbduPod2Id");
    public static final MetafieldId TBDU_P_O_D1 = MetafieldIdFactory.valueOf("tbduPOD1");
    public static final MetafieldId TBDU_P_O_D2 = MetafieldIdFactory.valueOf("tbduPOD2");
    public static final MetafieldId TBDU_REQUIRES_POWER = MetafieldIdFactory.valueOf("tbduRequiresPower");
    public static final MetafieldId TBDU_RESTOW_TYPE = MetafieldIdFactory.valueOf("tbduRestowType");
    public static final MetafieldId TBDU_SERIAL_RANGES = MetafieldIdFactory.valueOf("tbduSerialRanges");
    public static final MetafieldId TBDU_SPECIAL_STOW = MetafieldIdFactory.valueOf("tbduSpecialStow");
    public static final MetafieldId TBDU_SPECIAL_STOW_ID = MetafieldIdFactory.valueOf("tbduSpecialStowId");
    public static final MetafieldId TBDU_STOW_FACTOR = MetafieldIdFactory.valueOf("tbduStowFactor");
    public static final MetafieldId TBDU_TEMP1_C = MetafieldIdFactory.valueOf("tbduTemp1C");
    public static final MetafieldId TBDU_TRUCK_TRANSACTION_GKEY = MetafieldIdFactory.valueOf("tbduTruckTransactionGkey");
    public static final MetafieldId TBDU_VISIT_STATE = MetafieldIdFactory.valueOf("tbduVisitState");
    public static final MetafieldId TBDU_YARD_POSITION = MetafieldIdFactory.valueOf("tbduYardPosition");
    public static final MetafieldId UE_EQUIPMENT = MetafieldIdFactory.valueOf("ueEquipment");
    public static final MetafieldId UE_EQ_ID_NBR_ONLY = MetafieldIdFactory.valueOf("ueEquipment.eqIdNbrOnly");
    public static final MetafieldId UE_EQ_ID_PREFIX = MetafieldIdFactory.valueOf("ueEquipment.eqIdPrefix");
    public static final MetafieldId UFV_ACTUAL_IB_CARRIER_MODE = MetafieldIdFactory.valueOf("ufvActualIbCv.cvCarrierMode");
    public static final MetafieldId UFV_ACTUAL_IB_CV = MetafieldIdFactory.valueOf("ufvActualIbCv");
    public static final MetafieldId UFV_ACTUAL_IB_CVD = MetafieldIdFactory.valueOf("ufvActualIbCv.cvCvd");
    public static final MetafieldId UFV_ACTUAL_IB_ID = MetafieldIdFactory.valueOf("ufvActualIbCv.cvId");
    public static final MetafieldId UFV_ACTUAL_OB_CV = MetafieldIdFactory.valueOf("ufvActualObCv");
    public static final MetafieldId UFV_ACTUAL_OB_CVD_ETA = MetafieldIdFactory.valueOf("ufvActualObCv.cvCvd.cvdEta");
    public static final MetafieldId UFV_ACTUAL_OB_ID = MetafieldIdFactory.valueOf("ufvActualObCv.cvId");
    public static final MetafieldId UFV_ARRIVE_POS_LOC_TYPE = MetafieldIdFactory.valueOf("ufvArrivePosition.posLocType");
    public static final MetafieldId UFV_CAS_TRANSACTION_REFERENCE = MetafieldIdFactory.valueOf("ufvCasTransactionReference");
    public static final MetafieldId UFV_CAS_UNIT_REFERENCE = MetafieldIdFactory.valueOf("ufvCasUnitReference");
    public static final MetafieldId UFV_CATEGORY = MetafieldIdFactory.valueOf("ufvUnit.unitCategory");
    public static final MetafieldId UFV_DAMAGE_SEVERITY = MetafieldIdFactory.valueOf("ufvUnit.unitDamageSeverity");
    public static final MetafieldId UFV_DECLARED_IB_MODE = MetafieldIdFactory.valueOf("ufvUnit.unitDeclaredIbMode");
    public static final MetafieldId UFV_DECLARED_OB_MODE = MetafieldIdFactory.valueOf("ufvUnit.unitDeclaredObMode");
    public static final MetafieldId UFV_DEPARTURE_ORDER_NBR = MetafieldIdFactory.valueOf("ufvUnit.unitDepartureOrderNbr");
    public static final MetafieldId UFV_DEPART_ORDER_NBR = MetafieldIdFactory.valueOf("ufvUnit.unitDepartureOrderNbr");
    public static final MetafieldId UFV_DLV_TIME_APPNTMNT = MetafieldIdFactory.valueOf("ufvDlvTimeAppntmnt");
    public static final MetafieldId UFV_DOOR_DIRECTION = MetafieldIdFactory.valueOf("ufvDoorDirection");
    public static final MetafieldId UFV_DRAY_STATUS = MetafieldIdFactory.valueOf("ufvUnit.unitDrayStatus");
    public static final MetafieldId UFV_EQTYPE_HEIGHT = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypHeight");
    public static final MetafieldId UFV_EQTYPE_LENGTH = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypLength");
    public static final MetafieldId UFV_EQTYP_ARCHETYPE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypArchetype");
    public static final MetafieldId UFV_EQUIP_TYPE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType");
    public static final MetafieldId UFV_EQ_CLASS = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqClass");
    public static final MetafieldId UFV_FACILITY = MetafieldIdFactory.valueOf("ufvFacility");
    public static final MetafieldId UFV_FREIGHT_KIND = MetafieldIdFactory.valueOf("ufvUnit.unitFreightKind");
    public static final MetafieldId UFV_GDS_BL_NBR = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsBlNbr");
    public static final MetafieldId UFV_GDS_REEFER_RQMNTS = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsReeferRqmnts");
    public static final MetafieldId UFV_GDS_RFREQ_HUMIDITY_PCT = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqHumidityPct");
    public static final MetafieldId UFV_GDS_RFREQ_LATEST_ON_POWER_TIME = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqLatestOnPowerTime");
    public static final MetafieldId UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqRequestedOffPowerTime");
    public static final MetafieldId UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqTempLimitMaxC");
    public static final MetafieldId UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqTempLimitMinC");
    public static final MetafieldId UFV_GDS_RFREQ_TEMP_REQUIRED_C = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqTempRequiredC");
    public static final MetafieldId UFV_GDS_RFREQ_VENT_REQUIRED = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsRfreqVentRequired");
    public static final MetafieldId UFV_GKEY = MetafieldIdFactory.valueOf("ufvGkey");
    public static final MetafieldId UFV_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("ufvUnit.unitGoodsAndCtrWtKg");
    public static final MetafieldId UFV_HANDLING_REASON = MetafieldIdFactory.valueOf("ufvHandlingReason");
    public static final MetafieldId UFV_HAS_ACTIVE_ALARM = MetafieldIdFactory.valueOf("ufvUnit.unitHasActiveAlarm");
    public static final MetafieldId UFV_HAZARDS = MetafieldIdFactory.valueOf("ufvUnit.unitHazards");
    public static final MetafieldId UFV_IB_CVD_SERVICE_ID = MetafieldIdFactory.valueOf("ufvActualIbCv.cvCvd.cvdServiceId");
    public static final MetafieldId UFV_INTENDED_OB_CARRIER_MODE = MetafieldIdFactory.valueOf("ufvIntendedObCv.cvCarrierMode");
    public static final MetafieldId UFV_INTENDED_OB_CV = MetafieldIdFactory.valueOf("ufvIntendedObCv");
    public static final MetafieldId UFV_INTENDED_OB_CVD = MetafieldIdFactory.valueOf("ufvIntendedObCv.cvCvd");
    public static final MetafieldId UFV_INTENDED_OB_CVD_ETA = MetafieldIdFactory.valueOf("ufvIntendedObCv.cvCvd.cvdEta");
    public static final MetafieldId UFV_INTENDED_OB_CVD_SERVICE_ID = MetafieldIdFactory.valueOf("ufvIntendedObCv.cvCvd.cvdServiceId");
    public static final MetafieldId UFV_INTENDED_OB_ID = MetafieldIdFactory.valueOf("ufvIntendedObCv.cvId");
    public static final MetafieldId UFV_IS_HAZARDOUS = MetafieldIdFactory.valueOf("ufvUnit.unitIsHazardous");
    public static final MetafieldId UFV_IS_HAZARDS = MetafieldIdFactory.valueOf("ufvUnit.unitIsHazardous");
    public static final MetafieldId UFV_IS_OOG = MetafieldIdFactory.valueOf("ufvUnit.unitIsOog");
    public static final MetafieldId UFV_IS_POWERED = MetafieldIdFactory.valueOf("ufvUnit.unitIsPowered");
    public static final MetafieldId UFV_IS_SPARCS_STOPPED = MetafieldIdFactory.valueOf("ufvIsSparcsStopped");
    public static final MetafieldId UFV_LAST_KNOWN_POSITION = MetafieldIdFactory.valueOf("ufvLastKnownPosition");
    public static final MetafieldId UFV_LINE_OPERATOR_ID = MetafieldIdFactory.valueOf("ufvUnit.unitLineOperatorId");
    public static final MetafieldId UFV_OOG_BACK_CM = MetafieldIdFactory.valueOf("ufvUnit.unitOogBackCm");
    public static final MetafieldId UFV_OOG_FRONT_CM = MetafieldIdFactory.valueOf("ufvUnit.unitOogFrontCm");
    public static final MetafieldId UFV_OOG_LEFT_CM = MetafieldIdFactory.valueOf("ufvUnit.unitOogLeftCm");
    public static final MetafieldId UFV_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("ufvUnit.unitOogRightCm");
    public static final MetafieldId UFV_OOG_TOP_CM = MetafieldIdFactory.valueOf("ufvUnit.unitOogTopCm");
    public static final MetafieldId UFV_POD = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPod1");
    public static final MetafieldId UFV_POD_ID = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPod1.pointId");
    public static final MetafieldId UFV_POL = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPol");
    public static final MetafieldId UFV_POS_ANCHOR = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posAnchor");
    public static final MetafieldId UFV_POS_BIN = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posBin");
    public static final MetafieldId UFV_POS_LOC_GKEY = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posLocGkey");
    public static final MetafieldId UFV_POS_LOC_ID = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posLocId");
    public static final MetafieldId UFV_POS_LOC_TYPE = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posLocType");
    public static final MetafieldId UFV_POS_NAME = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posName");
    public static final MetafieldId UFV_POS_ORIENTATION_DEGREES = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posOrientationDegrees");
    public static final MetafieldId UFV_POS_SLOT = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posSlot");
    public static final MetafieldId UFV_POS_TIER = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posTier");
    public static final MetafieldId UFV_PRIMARY_EQ = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment");
    public static final MetafieldId UFV_PRIMARY_EQTYPE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType");
    public static final MetafieldId UFV_PRIMARY_EQTYPE_HEIGHT = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypHeight");
    public static final MetafieldId UFV_PRIMARY_EQTYPE_ID = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypId");
    public static final MetafieldId UFV_PRIMARY_EQ_ARCHETYPE_ID = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypArchetypeId");
    public static final MetafieldId UFV_PRIMARY_EQ_BASIC_LENGTH = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypBasicLength");
    public static final MetafieldId UFV_PRIMARY_EQ_CLASS = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqClass");
    public static final MetafieldId UFV_PRIMARY_EQ_HEIGHT_MM = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqHeightMm");
    public static final MetafieldId UFV_PRIMARY_EQ_ID = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqId");
    public static final MetafieldId UFV_PRIMARY_EQ_ISO_GROUP = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypIsoGroup");
    public static final MetafieldId UFV_PRIMARY_EQ_IS_OPEN = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqIsOpen");
    public static final MetafieldId UFV_PRIMARY_EQ_LENGTH_MM = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqLengthMm");
    public static final MetafieldId UFV_PRIMARY_EQ_NOMINAL_HEIGHT = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypNominalHeight");
    public static final MetafieldId UFV_PRIMARY_EQ_NOMINAL_LENGTH = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypNominalLength");
    public static final MetafieldId UFV_PRIMARY_EQ_RFR_TYPE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypRfrType");
    public static final MetafieldId UFV_PRIMARY_EQ_TANK_RAILS = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqTankRails");
    public static final MetafieldId UFV_PRIMARY_EQ_TANK_RAIL_TYPE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqTankRails");
    public static final MetafieldId UFV_PRIMARY_EQ_WIDTH_MM = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqWidthMm");
    public static final MetafieldId UFV_REQUIRES_POWER = MetafieldIdFactory.valueOf("ufvUnit.unitRequiresPower");
    public static final MetafieldId UFV_RESTOW_TYPE = MetafieldIdFactory.valueOf("ufvRestowType");
    public static final MetafieldId UFV_ROUTING = MetafieldIdFactory.valueOf("ufvUnit.unitRouting");
    public static final MetafieldId UFV_RTG_DECLARED_CV_ID = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgDeclaredCvId");
    public static final MetafieldId UFV_RTG_DECLARED_OB_CV_MODE = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgDeclaredObCvMode");
    public static final MetafieldId UFV_RTG_POD1_ID = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPod1Id");
    public static final MetafieldId UFV_RTG_POD2_ID = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPod2Id");
    public static final MetafieldId UFV_RTG_POL_ID = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPolId");
    public static final MetafieldId UFV_SEAL_NBR1 = MetafieldIdFactory.valueOf("ufvUnit.unitSealNbr1");
    public static final MetafieldId UFV_SEAL_NBR2 = MetafieldIdFactory.valueOf("ufvUnit.unitSealNbr2");
    public static final MetafieldId UFV_SEAL_NBR3 = MetafieldIdFactory.valueOf("ufvUnit.unitSealNbr3");
    public static final MetafieldId UFV_SEAL_NBR4 = MetafieldIdFactory.valueOf("ufvUnit.unitSealNbr4");
    public static final MetafieldId UFV_SPECIAL_STOW = MetafieldIdFactory.valueOf("ufvUnit.unitSpecialStow");
    public static final MetafieldId UFV_SPECIAL_STOW2 = MetafieldIdFactory.valueOf("ufvUnit.unitSpecialStow2");
    public static final MetafieldId UFV_SPECIAL_STOW3 = MetafieldIdFactory.valueOf("ufvUnit.unitSpecialStow3");
    public static final MetafieldId UFV_STACKING_FACTOR = MetafieldIdFactory.valueOf("ufvStackingFactor");
    public static final MetafieldId UFV_STOW_FACTOR = MetafieldIdFactory.valueOf("ufvStowFactor");
    public static final MetafieldId UFV_TEMP_REQUIRED_C = MetafieldIdFactory.valueOf("ufvUnit.unitTempRequiredC");
    public static final MetafieldId UFV_TRANSIT_STATE = MetafieldIdFactory.valueOf("ufvTransitState");
    public static final MetafieldId UFV_UNIT = MetafieldIdFactory.valueOf("ufvUnit");
    public static final MetafieldId UFV_UNIT_CATEGORY = MetafieldIdFactory.valueOf("ufvUnit.unitCategory");
    public static final MetafieldId UFV_UNIT_EQ_GRADE_ID = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqGradeId");
    public static final MetafieldId UFV_UNIT_EQ_ISO_CODE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqIsoCode");
    public static final MetafieldId UFV_UNIT_EQ_ISO_GROUP = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypIsoGroup");
    public static final MetafieldId UFV_UNIT_EQ_RFR_TYPE = MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypRfrType");
    public static final MetafieldId UFV_UNIT_GDS_BL_NBR = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsBlNbr");
    public static final MetafieldId UFV_UNIT_GDS_COMODITY = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsComodity");
    public static final MetafieldId UFV_UNIT_GDS_IS_HAZARDOUS = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsIsHazardous");
    public static final MetafieldId UFV_UNIT_GDS_SHIPPER_BZU = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.gdsShipperBzu");
    public static final MetafieldId UFV_UNIT_GKEY = MetafieldIdFactory.valueOf("ufvUnit.unitGkey");
    public static final MetafieldId UFV_UNIT_GROUP_ID = MetafieldIdFactory.valueOf("ufvUnit.unitGroupId");
    public static final MetafieldId UFV_UNIT_ID = MetafieldIdFactory.valueOf("ufvUnit.unitId");
    public static final MetafieldId UFV_UNIT_LINE_OPERATOR = MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator");
    public static final MetafieldId UFV_UNIT_ORIGIN = MetafieldIdFactory.valueOf("ufvUnit.unitOrigin");
    public static final MetafieldId UFV_UNIT_SPECIAL_STOW_ID = MetafieldIdFactory.valueOf("ufvUnit.unitSpecialStowId");
    public static final MetafieldId UFV_UNIT_SPECIAL_STOW_ID2 = MetafieldIdFactory.valueOf("ufvUnit.unitSpecialStowId2");
    public static final MetafieldId UFV_UNIT_SPECIAL_STOW_ID3 = MetafieldIdFactory.valueOf("ufvUnit.unitSpecialStowId3");
    public static final MetafieldId UFV_UNIT_STOPPED_VESSEL = MetafieldIdFactory.valueOf("ufvUnit.unitStoppedVessel");
    public static final MetafieldId UFV_UNIT_STOP_RAIL = MetafieldIdFactory.valueOf("ufvUnit.unitStopRail");
    public static final MetafieldId UFV_UNIT_STOP_ROAD = MetafieldIdFactory.valueOf("ufvUnit.unitStopRoad");
    public static final MetafieldId UFV_UNIT_STOP_VESSEL = MetafieldIdFactory.valueOf("ufvUnit.unitStopVessel");
    public static final MetafieldId UFV_VISIBLE_IN_SPARCS = MetafieldIdFactory.valueOf("ufvVisibleInSparcs");
    public static final MetafieldId UFV_VISIT_STATE = MetafieldIdFactory.valueOf("ufvVisitState");
    public static final MetafieldId UFV_WANT_POWERED = MetafieldIdFactory.valueOf("ufvUnit.unitWantPowered");
    public static final MetafieldId UFV_YARD_STOWAGE_TYPE = MetafieldIdFactory.valueOf("ufvYardStowageType");
    public static final MetafieldId UNIT_CATEGORY = MetafieldIdFactory.valueOf("unitCategory");
    public static final MetafieldId UNIT_DECK_RQMNT = MetafieldIdFactory.valueOf("unitDeckRqmnt");
    public static final MetafieldId UNIT_DRAY_STATUS = MetafieldIdFactory.valueOf("unitDrayStatus");
    public static final MetafieldId UNIT_EQ_ID_FULL = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqIdFull");
    public static final MetafieldId UNIT_EQ_ISO_GROUP = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType.eqtypIsoGroup");
    public static final MetafieldId UNIT_EXAM = MetafieldIdFactory.valueOf("unitExam");
    public static final MetafieldId UNIT_FREIGHT_KIND = MetafieldIdFactory.valueOf("unitFreightKind");
    public static final MetafieldId UNIT_GOODS = MetafieldIdFactory.valueOf("unitGoods");
    public static final MetafieldId UNIT_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKg");
    public static final MetafieldId UNIT_HAZARDS = MetafieldIdFactory.valueOf("unitHazards");
    public static final MetafieldId UNIT_ID = MetafieldIdFactory.valueOf("unitId");
    public static final MetafieldId UNIT_INBOND = MetafieldIdFactory.valueOf("unitInbond");
    public static final MetafieldId UNIT_IS_OOG = MetafieldIdFactory.valueOf("unitIsOog");
    public static final MetafieldId UNIT_OOG_BACK_CM = MetafieldIdFactory.valueOf("unitOogBackCm");
    public static final MetafieldId UNIT_OOG_FRONT_CM = MetafieldIdFactory.valueOf("unitOogFrontCm");
    public static final MetafieldId UNIT_OOG_LEFT_CM = MetafieldIdFactory.valueOf("unitOogLeftCm");
    public static final MetafieldId UNIT_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("unitOogRightCm");
    public static final MetafieldId UNIT_OOG_TOP_CM = MetafieldIdFactory.valueOf("unitOogTopCm");
    public static final MetafieldId UNIT_PRIMARY_EQ = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment");
    public static final MetafieldId UNIT_PRIMARY_EQTYPE = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType");
    public static final MetafieldId UNIT_PRIMARY_EQTYPE_ID = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType.eqtypId");
    public static final MetafieldId UNIT_PRIMARY_EQ_BASIC_LENGTH = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType.eqtypBasicLength");
    public static final MetafieldId UNIT_PRIMARY_EQ_CLASS = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqClass");
    public static final MetafieldId UNIT_PRIMARY_EQ_HEIGHT_MM = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqHeightMm");
    public static final MetafieldId UNIT_PRIMARY_EQ_IS_STARVENT = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqIsStarvent");
    public static final MetafieldId UNIT_PRIMARY_EQ_NOMINAL_LENGTH = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType.eqtypNominalLength");
    public static final MetafieldId UNIT_PRIMARY_EQ_TANK_RAILS = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqTankRails");
    public static final MetafieldId UNIT_PRIMARY_RFR_TYPE = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType.eqtypRfrType");
    public static final MetafieldId UNIT_REQUIRES_POWER = MetafieldIdFactory.valueOf("unitRequiresPower");
    public static final MetafieldId UNIT_SPECIAL_STOW_ID = MetafieldIdFactory.valueOf("unitSpecialStowId");
    public static final MetafieldId UNIT_SPECIAL_STOW_ID2 = MetafieldIdFactory.valueOf("unitSpecialStowId2");
    public static final MetafieldId UNIT_SPECIAL_STOW_ID3 = MetafieldIdFactory.valueOf("unitSpecialStowId3");
    public static final MetafieldId UNIT_TEMP_REQUIRED_C = MetafieldIdFactory.valueOf("unitTempRequiredC");
    public static final MetafieldId UNIT_VISIT_STATE = MetafieldIdFactory.valueOf("unitVisitState");
    public static final MetafieldId UYV_POS_SLOT = MetafieldIdFactory.valueOf("uyvUfv.ufvLastKnownPosition.posSlot");
    public static final MetafieldId UYV_UFV = MetafieldIdFactory.valueOf("uyvUfv");
    public static final MetafieldId WI_EQTYPE_NOMINAL_LENGTH = MetafieldIdFactory.valueOf("wiUfv.ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypNominalLength");
    public static final MetafieldId WI_FACILITY = MetafieldIdFactory.valueOf("wiFacility");
    public static final MetafieldId WI_POS_BIN = MetafieldIdFactory.valueOf("wiPosition.posBin");
    public static final MetafieldId WI_POS_LOC_GKEY = MetafieldIdFactory.valueOf("wiPosition.posLocGkey");
    public static final MetafieldId WI_POS_LOC_ID = MetafieldIdFactory.valueOf("wiPosition.posLocId");
    public static final MetafieldId WI_POS_LOC_TYPE = MetafieldIdFactory.valueOf("wiPosition.posLocType");
    public static final MetafieldId WI_POS_NAME = MetafieldIdFactory.valueOf("wiPosition.posName");
    public static final MetafieldId WI_POS_SLOT = MetafieldIdFactory.valueOf("wiPosition.posSlot");
    public static final MetafieldId WI_POS_TIER = MetafieldIdFactory.valueOf("wiPosition.posTier");
    public static final MetafieldId WI_UFV = MetafieldIdFactory.valueOf("wiUfv");
    public static final MetafieldId WI_UFV_GKEY = MetafieldIdFactory.valueOf("wiUfv.ufvGkey");
    public static final MetafieldId WI_UFV_POS_BIN = MetafieldIdFactory.valueOf("wiUfv.ufvLastKnownPosition.posBin");
    public static final MetafieldId WI_UFV_POS_SLOT = MetafieldIdFactory.valueOf("wiUfv.ufvLastKnownPosition.posSlot");
    public static final MetafieldId WI_UFV_SPECIAL_STOW = MetafieldIdFactory.valueOf("wiUfv.ufvUnit.unitSpecialStow");
    public static final MetafieldId WI_UFV_SPECIAL_STOW2 = MetafieldIdFactory.valueOf("wiUfv.ufvUnit.unitSpecialStow2");
    public static final MetafieldId WI_UFV_SPECIAL_STOW3 = MetafieldIdFactory.valueOf("wiUfv.ufvUnit.unitSpecialStow3");
    public static final MetafieldId WI_UNIT_ID = MetafieldIdFactory.valueOf("wiUfv.ufvUnit.unitId");
    public static final MetafieldId WI_VISIBLE_IN_SPARCS = MetafieldIdFactory.valueOf("wiUfv.ufvVisibleInSparcs");
    public static final MetafieldId WI_YARD = MetafieldIdFactory.valueOf("wiYard");

    private static final String[][] PATHS_TO_ENTITY = {
            {"UnitFacilityVisit", "Unit", "ufvUnit."},
            {"UnitYardVisit", "UnitFacilityVisit", "uyvUfv."},
            {"UnitYardVisit", "Unit", "uyvUfv.ufvUnit."},
            {"WorkInstruction", "UnitFacilityVisit", "wiUfv."},
            {"WorkInstruction", "Unit", "wiUfv.ufvUnit."},
            {"WorkInstruction", "UnitYardVisit", "wiUyv."},
            {"UnitFacilityVisit", "UnitEquipment", "ufvUnit.unitPrimaryUe."},
            {"UnitFacilityVisit", "Equipment", "ufvUnit.unitPrimaryUe.ueEquipment."},
            {"Unit", "UnitEquipment", "unitPrimaryUe."},
            {"Unit", "Equipment", "unitPrimaryUe.ueEquipment."},
            {"WorkInstruction", "UnitEquipment", "wiUfv.ufvUnit.unitPrimaryUe."},
            {"WorkInstruction", "Equipment", "wiUfv.ufvUnit.unitPrimaryUe.ueEquipment."}};

    /**
     * Re-roots a field on the named entity: a field of the unit read from a unit facility visit becomes
     * "ufvUnit.unitX", one of its (primary) unit equipment or equipment "ufvUnit.unitPrimaryUe.ueX" or
     * "ufvUnit.unitPrimaryUe.ueEquipment.eqX", and so on. Answers the field itself when it already starts at that
     * entity, null when the entity does not reach the field's entity.
     */
    public static MetafieldId getQualifiedField(MetafieldId inField, String inEntityName) {
        String id = inField.getFieldId();
        String ownEntity = entityOfPrefix(id);
        if (ownEntity == null || ownEntity.equals(inEntityName)) {
            return ownEntity == null ? null : inField;
        }
        for (String[] path : PATHS_TO_ENTITY) {
            if (path[0].equals(inEntityName) && path[1].equals(ownEntity)) {
                return MetafieldIdFactory.valueOf(path[2] + id);
            }
        }
        return null;
    }

    private static String entityOfPrefix(String inFieldId) {
        String[][] prefixes = {{"ufv", "UnitFacilityVisit"}, {"uyv", "UnitYardVisit"}, {"unit", "Unit"}, {"wi", "WorkInstruction"},
                {"ue", "UnitEquipment"}, {"eq", "Equipment"}};
        for (String[] prefix : prefixes) {
            if (inFieldId.startsWith(prefix[0]) && inFieldId.length() > prefix[0].length()
                    && Character.isUpperCase(inFieldId.charAt(prefix[0].length()))) {
                return prefix[1];
            }
        }
        return null;
    }
}
