/*
 * Builds and maintains the field layout for a live cache of yard positionables built from three
 * entities: UnitFacilityVisit, TbdUnit and WorkInstruction. The constructor fills the inherited
 * per-entity maps of primary keys, plain fields, foreign keys, component fields, refresh triggers
 * and indexes. Each UFV and TbdUnit field is then re-expressed as a path from the work
 * instruction, by prefixing it with WI_UYV_UFV or WI_TBD_UNIT. This lets one WorkInstruction query
 * carry its unit's data. The runtime hooks (afterFieldAddedToMap, afterForeignKeyFieldAddedToMap
 * and the component post-processors) keep those WI-side copies in step when UFV, TbdUnit or WI
 * fields are added later. The domain-query methods read the resulting lists to build filtered
 * queries for each entity.
 */
package com.talbero.yard.portal.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.portal.cache.ArgoAbstractEntityCacheConfiguration;
import com.talbero.framework.eventbus.api.IEventBusProcessor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines entity and field names and their hierarchies for the live positionable cache.
 */
public class BaseLivePositionableCacheConfiguration extends ArgoAbstractEntityCacheConfiguration implements ILivePositionableCacheConfiguration {
  /**
   * Compound paths run from the UFV through its primary equipment to an equipment attribute, so
   * these values can be fetched in the same UFV query.
   */
  public static final MetafieldId UFV_PRIMARY_EQ_ID_PREFIX = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_PRIMARY_EQ
      , ArgoRefField.EQ_ID_PREFIX);
  public static final MetafieldId UFV_PRIMARY_EQ_ID_NBR_ONLY = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_PRIMARY_EQ
      , ArgoRefField.EQ_ID_NBR_ONLY);
  public static final MetafieldId UFV_PRIMARY_EQ_IS_SUPER_FREEZE_REEFER = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_PRIMARY_EQ
      , ArgoRefField.EQ_IS_SUPER_FREEZE_REEFER);
  public static final MetafieldId UFV_PRIMARY_EQ_IS_CONTROLLED_ATMOSPHERE_REEFER = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_PRIMARY_EQ
      , ArgoRefField.EQ_IS_CONTROLLED_ATMOSPHERE_REEFER);
  public static final MetafieldId UFV_PRIMARY_EQ_IS_STARVENT = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_PRIMARY_EQ
      , ArgoRefField.EQ_IS_STARVENT);
  /**
   * UFV_UNIT_GOODS reaches the unit's goods from the UFV; WI_UYV_UFV_UNIT_GOODS below reaches the
   * same goods starting from a work instruction.
   */
  public static final MetafieldId UFV_UNIT_GOODS =  MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT
      , UnitField.UNIT_GOODS);
  public static final MetafieldId WI_UYV_UFV_UNIT_GOODS =  MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV_UNIT
      , UnitField.UNIT_GOODS);
  public static final MetafieldId UFV_UNIT_DECK_RQMNT =  MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT
      , UnitField.UNIT_DECK_RQMNT);
  public static final MetafieldId UFV_UNIT_INBOND =  MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT
      , UnitField.UNIT_INBOND);
  public static final MetafieldId UFV_UNIT_EXAM =  MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT
      , UnitField.UNIT_EXAM);
  /**
   * Paths from a work instruction through its UFV to the carrier visits and visit details; they
   * serve as WI foreign keys for CarrierVisit and VisitDetails.
   */
  public static final MetafieldId WI_UYV_UFV_ACTUAL_IB_CV = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV,
      UnitField.UFV_ACTUAL_IB_CV);
  public static final MetafieldId WI_UYV_UFV_ACTUAL_OB_CV = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV,
      UnitField.UFV_ACTUAL_OB_CV);
  public static final MetafieldId WI_UYV_UFV_INTENDED_OB_CV = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV,
      UnitField.UFV_INTENDED_OB_CV);
  public static final MetafieldId WI_UYV_UFV_INTENDED_OB_CVD = MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV,
      UnitField.UFV_INTENDED_OB_CVD);

  /**
   * WorkInstruction's own fields plus its non-unit foreign keys (work queue, shift, point of work,
   * CHEs). It holds no UFV or TBD-unit paths, and runtime WI field additions are appended here.
   */
  protected MetafieldIdList _wiFieldListWithoutUnitFields;
  /**
   * Every UFV field re-rooted under WI_UYV_UFV; filled in the constructor and extended by
   * afterFieldAddedToMap.
   */
  protected MetafieldIdList _wiQualifiedUnitFields;
  /**
   * Every TbdUnit field re-rooted under WI_TBD_UNIT; filled in the constructor and extended by
   * afterFieldAddedToMap.
   */
  protected MetafieldIdList _wiQualifiedTbdUnitFields;
  /**
   * WI foreign keys whose left-most node is WI_UYV, used when the query targets UFV-based work
   * instructions.
   */
  protected MetafieldIdList _wiQualifiedForeignKeyUnitFields;
  /**
   * WI foreign keys whose left-most node is not WI_UYV; used for TBD-unit-based work instructions.
   */
  protected MetafieldIdList _wiQualifiedForeignKeyTbdUnitFields;

  /**
   * Order matters: the UFV and TbdUnit field lists and the UFV component map must exist before the
   * WorkInstruction section, which wraps them with WI prefixes and reads the UFV component entries
   * back from the inherited map.
   */
  public BaseLivePositionableCacheConfiguration() {
    // Add entities needed for system map
    _entityNamesForSystemCaches.add("LivePositionable");

    // Primary Key fields for entities
    _entityNamePrimaryKeyMetafieldIdMap.put("UnitFacilityVisit", InventoryField.UFV_GKEY);
    // UFV is the entity driving the cache. So they need to map to WorkInstruction.unitFacilityVisit
    MetafieldIdList ufvMetafieldIdList = new MetafieldIdList(new MetafieldId[] {UnitField.UFV_UNIT_ID,
        UFV_PRIMARY_EQ_ID_PREFIX, UFV_PRIMARY_EQ_ID_NBR_ONLY, UnitField.UFV_PRIMARY_EQ_CLASS,
        UnitField.UFV_UNIT_EQ_ISO_CODE, UnitField.UFV_UNIT_EQ_ISO_GROUP, UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH,
        UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH, UnitField.UFV_PRIMARY_EQ_LENGTH_MM, UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT,
        UnitField.UFV_PRIMARY_EQ_ID, UnitField.UFV_UNIT_CATEGORY, UnitField.UFV_FREIGHT_KIND, UnitField.UFV_VISIT_STATE,
        UnitField.UFV_DRAY_STATUS, UFV_UNIT_DECK_RQMNT, UFV_UNIT_INBOND, UFV_UNIT_EXAM, UnitField.UFV_TRANSIT_STATE,
        UnitField.UFV_HANDLING_REASON, UnitField.UFV_RESTOW_TYPE, UnitField.UFV_YARD_STOWAGE_TYPE,
        UnitField.UFV_REQUIRES_POWER, UnitField.UFV_IS_POWERED, UnitField.UFV_PRIMARY_EQ_IS_OPEN, UnitField.UFV_HAZARDS,
        InventoryField.UFV_PRIMARY_EQ_RFR_TYPE, UFV_PRIMARY_EQ_IS_SUPER_FREEZE_REEFER, UFV_PRIMARY_EQ_IS_CONTROLLED_ATMOSPHERE_REEFER,
        UFV_PRIMARY_EQ_IS_STARVENT, UnitField.UFV_GOODS_AND_CTR_WT_KG, UnitField.UFV_PRIMARY_EQ_TANK_RAILS,
        UnitField.UFV_PRIMARY_EQ_ARCHETYPE_ID, UnitField.UFV_IS_OOG, UnitField.UFV_OOG_TOP_CM, UnitField.UFV_OOG_FRONT_CM,
        UnitField.UFV_OOG_BACK_CM, UnitField.UFV_OOG_LEFT_CM, UnitField.UFV_OOG_RIGHT_CM, UnitField.UFV_SEAL_NBR1,
        UnitField.UFV_SEAL_NBR2, UnitField.UFV_SEAL_NBR3, UnitField.UFV_SEAL_NBR4, UnitField.UFV_VISIBLE_IN_SPARCS,
        UnitField.UFV_IS_SPARCS_STOPPED, UnitField.UFV_UNIT_STOP_ROAD, UnitField.UFV_UNIT_STOP_RAIL,
        UnitField.UFV_UNIT_STOP_VESSEL, UnitField.UFV_IS_HAZARDOUS, UnitField.UFV_UNIT_SPECIAL_STOW_ID,
        UnitField.UFV_UNIT_SPECIAL_STOW_ID2,
        UnitField.UFV_UNIT_SPECIAL_STOW_ID3, UnitField.UFV_CAS_UNIT_REFERENCE, UnitField.UFV_CAS_TRANSACTION_REFERENCE,
        UnitField.UFV_LINE_OPERATOR_ID,
        UnitField.UFV_POS_NAME, UnitField.UFV_POS_SLOT, UnitField.UFV_POS_TIER,
        UnitField.UFV_POS_BIN, UnitField.UFV_POS_LOC_TYPE, UnitField.UFV_POS_LOC_ID
        , UnitField.UFV_POS_LOC_GKEY, UnitField.UFV_DOOR_DIRECTION,
        UnitField.UFV_GDS_RFREQ_TEMP_REQUIRED_C, UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C, UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C,
        UnitField.UFV_GDS_RFREQ_HUMIDITY_PCT, UnitField.UFV_GDS_RFREQ_VENT_REQUIRED, UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME,
        UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME, UnitField.UFV_RTG_DECLARED_CV_ID, UnitField.UFV_RTG_POL_ID,
        UnitField.UFV_RTG_POD1_ID, UnitField.UFV_RTG_POD2_ID, UnitField.UFV_RTG_DECLARED_OB_CV_MODE, UnitField.UFV_ACTUAL_IB_ID,
        UnitField.UFV_ACTUAL_IB_CARRIER_MODE, UnitField.UFV_ACTUAL_IB_CVD, UnitField.UFV_ACTUAL_OB_ID, UnitField.UFV_INTENDED_OB_ID,
        UnitField.UFV_INTENDED_OB_CARRIER_MODE, UnitField.UFV_HAS_ACTIVE_ALARM, UnitField.UFV_FACILITY,
        InventoryField.UFV_STACKING_FACTOR, InventoryField.UFV_SECTION_FACTOR, InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE,
        InventoryCompoundField.UFV_UNIT_IS_BUNDLE});
    // This is the list that the loop further down re-roots under WI_UYV_UFV to form
    // _wiQualifiedUnitFields.
    _entityNameMetafieldIdListMap.put("UnitFacilityVisit", ufvMetafieldIdList);

    // Foreign Key fields for entities
    Map<String, List<MetafieldId>> ufvForeignKeyEntityMetafieldMap = new HashMap<>();
    // Maps each related entity name to the UFV keys that point at it. Equipment, Container and
    // Chassis all share UFV_PRIMARY_EQ, so each of those entity names resolves to the same key.
    ufvForeignKeyEntityMetafieldMap.put("Unit", createList(UnitField.UFV_UNIT));
    ufvForeignKeyEntityMetafieldMap.put("Equipment", createList(UnitField.UFV_PRIMARY_EQ));
    ufvForeignKeyEntityMetafieldMap.put("Container", createList(UnitField.UFV_PRIMARY_EQ));
    ufvForeignKeyEntityMetafieldMap.put("Chassis", createList(UnitField.UFV_PRIMARY_EQ));
    ufvForeignKeyEntityMetafieldMap.put("EquipType", createList(UnitField.UFV_PRIMARY_EQTYPE));
    ufvForeignKeyEntityMetafieldMap.put("GoodsBase", createList(UFV_UNIT_GOODS));
    ufvForeignKeyEntityMetafieldMap.put("SpecialStow", createList(UnitField.UFV_SPECIAL_STOW, UnitField.UFV_SPECIAL_STOW2, UnitField.UFV_SPECIAL_STOW3));
    // One entity name may own several keys: CarrierVisit is reached through the intended outbound,
    // actual inbound and actual outbound visits.
    ufvForeignKeyEntityMetafieldMap.put("CarrierVisit", createList(UnitField.UFV_INTENDED_OB_CV, UnitField.UFV_ACTUAL_IB_CV, UnitField.UFV_ACTUAL_OB_CV));
    ufvForeignKeyEntityMetafieldMap.put("VisitDetails", createList(UnitField.UFV_INTENDED_OB_CVD));
    _foreignKeyEntityNameMetafieldIdListMap.put("UnitFacilityVisit", ufvForeignKeyEntityMetafieldMap);
    // Consolidated Fields for a single Domain Query
    List<MetafieldId> ufvForeignKeyMetafieldIds = ufvForeignKeyEntityMetafieldMap.values().stream()
        .flatMap(Collection::stream).collect(Collectors.toList());
    MetafieldIdList ufvForeignKeyMetafieldIdList = new MetafieldIdList(ufvForeignKeyMetafieldIds);
    _entityNameForeignKeyMetafieldIdListMap.put("UnitFacilityVisit", ufvForeignKeyMetafieldIdList);

    // Component fields with map of contained fields for UFV
    Map<MetafieldId, List<MetafieldId>> ufvComponentFieldsToContainedFieldListMap = new HashMap<>();
    // A component field groups its contained fields. Here the last known position breaks into
    // slot, tier, name, bin, location type, id and gkey, each also listed among the UFV fields
    // above.
    ufvComponentFieldsToContainedFieldListMap.put(
        UnitField.UFV_LAST_KNOWN_POSITION,
        createList(UnitField.UFV_POS_SLOT, UnitField.UFV_POS_TIER, UnitField.UFV_POS_NAME,
            UnitField.UFV_POS_BIN, UnitField.UFV_POS_LOC_TYPE, UnitField.UFV_POS_LOC_ID
            , UnitField.UFV_POS_LOC_GKEY));
    ufvComponentFieldsToContainedFieldListMap.put(
        UnitField.UFV_GDS_REEFER_RQMNTS,
        createList(
            UnitField.UFV_GDS_RFREQ_TEMP_REQUIRED_C, UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C
            , UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, UnitField.UFV_GDS_RFREQ_HUMIDITY_PCT
            , UnitField.UFV_GDS_RFREQ_VENT_REQUIRED, UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME
            , UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME
        ));
    ufvComponentFieldsToContainedFieldListMap.put(
        UnitField.UFV_ROUTING,
        createList(
            UnitField.UFV_RTG_DECLARED_CV_ID, UnitField.UFV_RTG_POL_ID, UnitField.UFV_RTG_POD1_ID
            , UnitField.UFV_RTG_POD2_ID, UnitField.UFV_RTG_DECLARED_OB_CV_MODE
        ));
    // These three UFV components are later mirrored for WorkInstruction under the WI_UYV_UFV
    // prefix.
    _entityNameComponentMetafieldIdListMap.put("UnitFacilityVisit", ufvComponentFieldsToContainedFieldListMap);
    // Only routing is a refresh trigger. The WI loop checks this list, so WI_UYV_UFV plus
    // UFV_ROUTING becomes the WI trigger too.
    _entityNameComponentsTriggeringRefreshMap.put("UnitFacilityVisit",
        createList(UnitField.UFV_ROUTING)); // component to be watched for changes and trigger an update when changed.

    // Indexed Metafields
    _entityNameIndexedMetafieldIdListMap.put("UnitFacilityVisit", new MetafieldIdList());

    // TBD Unit
    _entityNamePrimaryKeyMetafieldIdMap.put("TbdUnit", InventoryField.TBDU_GKEY);
    // This list is wrapped under WI_TBD_UNIT to fill _wiQualifiedTbdUnitFields.
    MetafieldIdList tbduMetafieldIdList = new MetafieldIdList(new MetafieldId[] {UnitField.TBDU_CLASS, UnitField.TBDU_EQTYPE_ID,
        UnitField.TBDU_EQTYPE_ISO_GROUP, UnitField.TBDU_EQTYPE_BASIC_LENGTH, UnitField.TBDU_EQTYPE_NOMINAL_LENGTH,
        UnitField.TBDU_EQTYPE_NOMINAL_HEIGHT, UnitField.TBDU_CATEGORY, UnitField.TBDU_FREIGHT_KIND,
        UnitField.TBDU_VISIT_STATE, UnitField.TBDU_DRAY_STATUS, UnitField.TBDU_RESTOW_TYPE, UnitField.TBDU_REQUIRES_POWER,
        UnitField.TBDU_TEMP1_C, UnitField.TBDU_EQTYPE_IS_OPEN, UnitField.TBDU_EQTYPE_RFR_TYPE,
        UnitField.TBDU_EQTYPE_IS_SUPER_FREEZE_REEFER, UnitField.TBDU_EQTYPE_IS_CONTROLLED_ATMOSPHERE_REEFER,
        UnitField.TBDU_GOODS_AND_CTR_WT_KG, UnitField.TBDU_IS_OOG, UnitField.TBDU_OOG_TOP_CM, UnitField.TBDU_OOG_FRONT_CM,
        UnitField.TBDU_OOG_BACK_CM, UnitField.TBDU_OOG_LEFT_CM, UnitField.TBDU_OOG_RIGHT_CM, UnitField.TBDU_IS_HAZARDOUS,
        UnitField.TBDU_SPECIAL_STOW_ID, UnitField.TBDU_YARD_POSITION, UnitField.TBDU_POD1_ID, UnitField.TBDU_POD2_ID,
        UnitField.TBDU_IB_CV_ID, UnitField.TBDU_IB__CV_CARRIER_MODE, UnitField.TBDU_OB_CV_ID,
        UnitField.TBDU_OB_CV_CARRIER_MODE, UnitField.TBDU_FACILITY, UnitField.TBDU_STOW_FACTOR,
        UnitField.TBDU_TRUCK_TRANSACTION_GKEY, UnitField.TBDU_PICK_INSTRUCTION, UnitField.TBDU_SERIAL_RANGES,
        UnitField.TBDU_BL_NBR, UnitField.TBDU_BKG_NBR, UnitField.TBDU_DAMAGE_SEVERITY, UnitField.TBDU_IMDG_TYPES,
        UnitField.TBDU_IS_PENDING_DELETE, UnitField.TBDU_CARRIER_INCOMPATIBLE_REASON, UnitField.TBDU_OBSOLETE_RAIL_CONE_STATUS
    });
    _entityNameMetafieldIdListMap.put("TbdUnit", tbduMetafieldIdList);

    Map<String, List<MetafieldId>> tbduForeignKeyEntityMetafieldMap = new HashMap<>();
    tbduForeignKeyEntityMetafieldMap.put("EquipType", createList(UnitField.TBDU_EQUIP_TYPE));
    tbduForeignKeyEntityMetafieldMap.put("SpecialStow", createList(UnitField.TBDU_SPECIAL_STOW));
    tbduForeignKeyEntityMetafieldMap.put("CarrierVisit", createList(UnitField.TBDU_OB_CV, UnitField.TBDU_IB_CV));
    // The TbdUnit reaches RoutingPoint through its two discharge ports.
    tbduForeignKeyEntityMetafieldMap.put("RoutingPoint", createList(UnitField.TBDU_P_O_D1, UnitField.TBDU_P_O_D2));
    _foreignKeyEntityNameMetafieldIdListMap.put("TbdUnit", tbduForeignKeyEntityMetafieldMap);
    // Consolidated Fields for a single Domain Query
    List<MetafieldId> tbduForeignKeyMetafieldIds = tbduForeignKeyEntityMetafieldMap.values().stream()
        .flatMap(Collection::stream).collect(Collectors.toList());
    MetafieldIdList tbduForeignKeyMetafieldIdList = new MetafieldIdList(tbduForeignKeyMetafieldIds);
    _entityNameForeignKeyMetafieldIdListMap.put("TbdUnit", tbduForeignKeyMetafieldIdList);

    // Component fields with map of contained fields for TbdUnit
    Map<MetafieldId, List<MetafieldId>> tbduComponentFieldsToContainedFieldListMap = new HashMap<>();
    // TbdUnit defines no components, so it gets an empty component map and an empty immutable
    // trigger list.
    _entityNameComponentMetafieldIdListMap.put("TbdUnit", tbduComponentFieldsToContainedFieldListMap);
    _entityNameComponentsTriggeringRefreshMap.put("TbdUnit", ImmutableList.of());
    _entityNameIndexedMetafieldIdListMap.put("TbdUnit", new MetafieldIdList());

    // WorkInstruction
    _entityNamePrimaryKeyMetafieldIdMap.put("WorkInstruction", MovesField.WI_GKEY);
    // The WI's own columns, including move-history CHE fields and work-queue paths; the unit data
    // is added separately through the qualified lists.
    MetafieldIdList wiMetafieldIdList = new MetafieldIdList(new MetafieldId[] {MovesField.WI_GKEY,
        MovesField.WI_PKEY, UnitField.WI_POS_SLOT, UnitField.WI_POS_TIER,
        UnitField.WI_POS_NAME, UnitField.WI_POS_BIN, UnitField.WI_POS_LOC_TYPE,
        UnitField.WI_POS_LOC_ID, UnitField.WI_POS_LOC_GKEY, MovesField.WI_IS_DEFINITE_MOVE, MovesField.WI_IS_ALMOST_CURRENT,
        MovesField.WI_IS_ALMOST_IMMINENT, MovesField.WI_IS_IMMINENT_MOVE, MovesField.WI_MOVE_KIND,
        MovesField.WI_MOVE_STAGE, MovesField.WI_MOVE_NUMBER, MovesField.WI_DOOR_DIRECTION,
        MovesField.WI_CRANE_LANE, MovesField.WI_CRANE_LANE_TIER, MovesField.WI_SUSPEND_STATE,
        MovesField.WI_EC_HOLD, MovesField.WI_EC_STATE_FETCH,  MovesField.WI_EC_STATE_DISPATCH,
        MovesField.WI_EC_STATE_ITV_DISPATCH, MovesField.WI_EC_STATE_DISPATCH_REQUEST, MovesField.WI_IS_LOCKED
        , MovesField.WI_IS_CONFIRMED, MovesField.WI_SEQUENCE, MovesField.WI_ACTUAL_SEQUENCE
        , MovesField.MVHS_FETCH_CHE_ID, MovesField.MVHS_FETCH_CHE_INDEX, MovesField.MVHS_CARRY_CHE_ID
        , MovesField.MVHS_CARRY_CHE_INDEX, MovesField.MVHS_PUT_CHE_ID, MovesField.MVHS_TIME_PUT
        , MovesField.MVHS_TIME_FETCH, MovesField.WI_ESTIMATED_MOVE_TIME
        , MovesField.WI_CARRIER_LOC_ID, MovesField.WI_CARRIER_LOC_TYPE
        , MovesField.WI_HAS_ACTIVE_ALARM, MovesField.WI_TWIN_WITH,
        MovesField.WI_ACTUAL_VESSEL_TWIN_WI, MovesField.WI_TWIN_INTENDED_CARRY,
        MovesField.WI_IS_TANDEM_WITH_NEXT, MovesField.WI_IS_TANDEM_WITH_PREVIOUS,
        MovesField.WI_IS_EXECUTABLE,
        MovesField.WI_CHE_WORK_ASSIGNMENT, MovesField.WI_ITV_WORK_ASSIGNMENT,
        MovesCompoundField.WI_WQ_NAME, MovesCompoundField.WI_WQ_DECK, MovesCompoundField.WI_WQ_ROW,
        MovesCompoundField.WI_WQ_IS_BLUE, MovesCompoundField.WI_WQ_ORDER, MovesCompoundField.WI_WQ_POS_LOC_TYPE,
        MovesCompoundField.WI_WQ_POS_LOC_ID, MovesCompoundField.WI_WQ_SHIFT_NAME,
        MovesCompoundField.WI_WQ_SHIFT_POW_NAME, MovesCompoundField.WI_WQ_SHIFT_POW_CHE_ID,
        MovesCompoundField.WI_ITV_SHORT_NAME, MovesCompoundField.WI_ITV_KIND, MovesCompoundField.WI_CHE_SHORT_NAME,
        MovesCompoundField.WI_CHE_KIND, MovesCompoundField.WI_NOMINATED_CHE_KIND, MovesCompoundField.WI_NOMINATED_CHE_SHORT_NAME,
        MovesCompoundField.WI_INTENDED_CHE_KIND, MovesCompoundField.WI_INTENDED_CHE_SHORT_NAME, MovesCompoundField.WI_ITV_LAST_KNOWN_POS,
        MovesCompoundField.WI_ITV_JOB_STEP_STATE, MovesCompoundField.WI_CHE_JOB_STEP_STATE, MovesField.WI_FACILITY});
    _entityNameMetafieldIdListMap.put("WorkInstruction", wiMetafieldIdList);

    // WorkInstruction fields with UYV_UFV prefix to be added to domain query
    _wiQualifiedUnitFields = new MetafieldIdList();
    // Wraps each UFV field as WI_UYV_UFV + field. For example, UFV_POS_SLOT becomes the WI path to
    // its UFV's slot. Because the helper is declared @Nullable, a null result is skipped, not
    // added.
    for (@NotNull MetafieldId ufvField : ufvMetafieldIdList) {
      MetafieldId qualifiedFieldId = getWiQualifiedFieldIdForUfvMetafieldId(ufvField);
      if (qualifiedFieldId != null) {
        _wiQualifiedUnitFields.add(qualifiedFieldId);
      }
    }

    // WorkInstruction fields with TBD_UNIT prefix to be added to domain query
    _wiQualifiedTbdUnitFields = new MetafieldIdList();
    // Same wrapping for TbdUnit fields, using the WI_TBD_UNIT prefix.
    for (@NotNull MetafieldId tbduField : tbduMetafieldIdList) {
      MetafieldId qualifiedFieldId = getWiQualifiedFieldIdForTbdUnitMetafieldId(tbduField);
      if (qualifiedFieldId != null) {
        _wiQualifiedTbdUnitFields.add(qualifiedFieldId);
      }
    }
    // WorkInstruction Non-unit foreign key fields
    Map<String, List<MetafieldId>> wiForeignKeyEntityMetafieldMap = new HashMap<>();
    // Foreign keys not tied to a unit are put in first, so the snapshot below holds only these.
    wiForeignKeyEntityMetafieldMap.put("WorkQueue", createList(MovesField.WI_WORK_QUEUE));
    wiForeignKeyEntityMetafieldMap.put("WorkShift", createList(MovesCompoundField.WI_WQ_SHIFT));
    wiForeignKeyEntityMetafieldMap.put("PointOfWork", createList(MovesCompoundField.WI_WQ_SHIFT_POW));
    // A single Che entity name covers four WI keys: ITV, CHE, nominated CHE and intended CHE.
    wiForeignKeyEntityMetafieldMap.put("Che", createList(MovesField.WI_ITV, MovesField.WI_CHE,
        MovesField.WI_NOMINATED_CHE, MovesField.WI_INTENDED_CHE));
    // WorkInstruction fields without unit fields to be added to domain query if needed
    _wiFieldListWithoutUnitFields = new MetafieldIdList(wiMetafieldIdList);
    List<MetafieldId> wiNonUnitForeignKeyMetafieldIds = wiForeignKeyEntityMetafieldMap.values().stream()
      .flatMap(Collection::stream).collect(Collectors.toList());
    _wiFieldListWithoutUnitFields.addAll(new MetafieldIdList(wiNonUnitForeignKeyMetafieldIds));

    // WorkInstruction Unit foreign key fields
    wiForeignKeyEntityMetafieldMap.put("UnitFacilityVisit", createList(MovesCompoundField.WI_UYV_UFV));
    wiForeignKeyEntityMetafieldMap.put("Unit", createList(MovesCompoundField.WI_UYV_UFV_UNIT));
    wiForeignKeyEntityMetafieldMap.put("Equipment", createList(MovesCompoundField.WI_UYV_UFV_UNIT_PRIMARY_EQ));
    wiForeignKeyEntityMetafieldMap.put("Container", createList(MovesCompoundField.WI_UYV_UFV_UNIT_PRIMARY_EQ));
    wiForeignKeyEntityMetafieldMap.put("Chassis", createList(MovesCompoundField.WI_UYV_UFV_UNIT_PRIMARY_EQ));
    wiForeignKeyEntityMetafieldMap.put("EquipType",
      createList(MovesCompoundField.WI_UYV_UFV_UNIT_EQTYPE, MovesCompoundField.WI_TBD_UNIT_EQUIP_TYPE));
    wiForeignKeyEntityMetafieldMap.put("GoodsBase", createList(WI_UYV_UFV_UNIT_GOODS));
    wiForeignKeyEntityMetafieldMap.put("SpecialStow",
      createList(UnitField.WI_UFV_SPECIAL_STOW, UnitField.WI_UFV_SPECIAL_STOW2, UnitField.WI_UFV_SPECIAL_STOW3
        , MovesCompoundField.WI_TBD_UNIT_SPECIAL_STOW));
    wiForeignKeyEntityMetafieldMap.put("CarrierVisit", createList(WI_UYV_UFV_INTENDED_OB_CV,
      WI_UYV_UFV_ACTUAL_IB_CV, WI_UYV_UFV_ACTUAL_OB_CV, MovesCompoundField.WI_TBD_UNIT_IB_CV,
      MovesCompoundField.WI_TBD_UNIT_OB_CV));
    wiForeignKeyEntityMetafieldMap.put("VisitDetails", createList(WI_UYV_UFV_INTENDED_OB_CVD));
    wiForeignKeyEntityMetafieldMap.put("TbdUnit", createList(MovesCompoundField.WI_TBD_UNIT));
    wiForeignKeyEntityMetafieldMap.put("RoutingPoint", createList(MovesCompoundField.WI_TBD_UNIT_POD1,
      MovesCompoundField.WI_TBD_UNIT_POD2));
    // The stored map is the same HashMap instance that afterForeignKeyFieldAddedToMap later
    // updates for runtime UFV keys.
    _foreignKeyEntityNameMetafieldIdListMap.put("WorkInstruction", wiForeignKeyEntityMetafieldMap);
    // Consolidated Fields for a single Domain Query
    List<MetafieldId> wiForeignKeyMetafieldIds = wiForeignKeyEntityMetafieldMap.values().stream()
        .flatMap(Collection::stream).collect(Collectors.toList());
    _wiQualifiedForeignKeyUnitFields = new MetafieldIdList();
    _wiQualifiedForeignKeyTbdUnitFields = new MetafieldIdList();
    // Splits the flattened WI foreign keys by their first node. Those starting at WI_UYV go to the
    // UFV list; all others go to the TBD-unit list, which includes the work queue, shift, point of
    // work and CHE keys added earlier.
    for (@NotNull MetafieldId wiForeignKeyMetafieldId : wiForeignKeyMetafieldIds) {
      if (wiForeignKeyMetafieldId.getMfidLeftMostNode().equals(MovesField.WI_UYV)) {
        _wiQualifiedForeignKeyUnitFields.add(wiForeignKeyMetafieldId);
      } else {
        _wiQualifiedForeignKeyTbdUnitFields.add(wiForeignKeyMetafieldId);
      }
    }

    // This combined list holds every WI foreign key, unit and non-unit. getCompleteFieldList
    // appends it whole.
    MetafieldIdList wiForeignKeyMetafieldIdList = new MetafieldIdList(wiForeignKeyMetafieldIds);
    _entityNameForeignKeyMetafieldIdListMap.put("WorkInstruction", wiForeignKeyMetafieldIdList);

    // WI Component fields with map of contained fields
    Map<MetafieldId, List<MetafieldId>> wiComponentFieldsToContainedFieldListMap = new HashMap<>();
    // A mutable ArrayList, because postProcessAddingNewComponent appends to the stored WI trigger
    // list later.
    List<MetafieldId> wiComponentTriggerRefreshList = new ArrayList<>();

    // WI UFV component fields
    Map<MetafieldId, List<MetafieldId>> ufvComponentMetafieldIdListMap = _entityNameComponentMetafieldIdListMap.get(
        "UnitFacilityVisit");
    List<MetafieldId> ufvComponentTriggerRefreshList = _entityNameComponentsTriggeringRefreshMap.get("UnitFacilityVisit");
    // Falls back to an empty list so the contains check inside the loop cannot hit null.
    if (ufvComponentTriggerRefreshList == null) {
      ufvComponentTriggerRefreshList = new ArrayList<>();
    }
    // Each UFV component and each of its contained fields is re-rooted under WI_UYV_UFV. For
    // example, UFV_ROUTING becomes WI_UYV_UFV + UFV_ROUTING, with its five routing fields wrapped
    // the same way. Trigger status carries over only when the UFV trigger list holds that
    // component.
    for (Map.Entry<MetafieldId, List<MetafieldId>> metafieldIdListEntry : ufvComponentMetafieldIdListMap.entrySet()) {
      MetafieldId componentMetafieldId = metafieldIdListEntry.getKey();
      List<MetafieldId> constituentMetafieldList = metafieldIdListEntry.getValue();
      MetafieldId wiQualifiedComponentField = getWiQualifiedFieldIdForUfvMetafieldId(componentMetafieldId);
      List<MetafieldId> wiQualifiedConstituentMetafieldList = new ArrayList<>();
      for (MetafieldId ufvConstituentMetafield : constituentMetafieldList) {
        // Built as a new ArrayList, so postProcessAdditionToExistingComponent can later add
        // constituents to it in place.
        wiQualifiedConstituentMetafieldList.add(getWiQualifiedFieldIdForUfvMetafieldId(ufvConstituentMetafield));
      }
      wiComponentFieldsToContainedFieldListMap.put(wiQualifiedComponentField, wiQualifiedConstituentMetafieldList);
      if (ufvComponentTriggerRefreshList.contains(componentMetafieldId)) {
        wiComponentTriggerRefreshList.add(wiQualifiedComponentField);
      }
    }

    // The WI's own position component is added directly, without a prefix, since its fields belong
    // to the work instruction itself.
    wiComponentFieldsToContainedFieldListMap.put(
        MovesField.WI_POSITION,
        createList(
            UnitField.WI_POS_SLOT, UnitField.WI_POS_TIER,
            UnitField.WI_POS_NAME, UnitField.WI_POS_BIN, UnitField.WI_POS_LOC_TYPE,
            UnitField.WI_POS_LOC_ID, UnitField.WI_POS_LOC_GKEY));
    _entityNameComponentMetafieldIdListMap.put("WorkInstruction", wiComponentFieldsToContainedFieldListMap);
    _entityNameComponentsTriggeringRefreshMap.put("WorkInstruction",
        wiComponentTriggerRefreshList); // component to be watched for changes and trigger an update when changed

    // Metafields to be ignored when updating cache
    _metafieldsToBeIgnoredForCacheUpdates.add(MovesField.WQ_DELETE_READINESS_TIME);


    // Indexed Metafields
    _entityNameIndexedMetafieldIdListMap.put("WorkInstruction", new MetafieldIdList(new MetafieldId[] {MovesField.WI_WORK_QUEUE}));
    // Orders work instructions registered under the WI_WORK_QUEUE index by WI_SEQUENCE, with a
    // null sequence treated as Long.MAX_VALUE so it sorts last. For example, sequences 5, null, 2
    // sort as 2, 5, null.
    _entityOrdering.put("WorkInstruction", MovesField.WI_WORK_QUEUE, Comparator.comparing((ValueHolder inValueHolder)-> {
      Long fieldValue = (Long) inValueHolder.getFieldValue(MovesField.WI_SEQUENCE);
      return fieldValue != null ? fieldValue: Long.MAX_VALUE;
    }));
  }

  /**
   * Clubs fields from other entities to the respective base entity.
   * @param inEntityName Name of the base entity.
   * @return Returns a collection of fields needed for a complete query
   */
  @Override
  public MetafieldIdList getCompleteFieldList(final String inEntityName) {
    // The UFV and TbdUnit lists need no WI prefixing, so the inherited assembly is used for them.
    if ("UnitFacilityVisit".equals(inEntityName) || "TbdUnit".equals(inEntityName)) {
      return super.getCompleteFieldList(inEntityName);
    }
    else if ("WorkInstruction".equals(inEntityName)) {
      // Full Metafield Id list is unit fields, foreign key fields and non unit fields
      MetafieldIdList wiMetafieldIdList = new MetafieldIdList(_entityNameMetafieldIdListMap.get(inEntityName));
      // The result is the WI fields, then the UFV-qualified and TBD-qualified unit fields, then
      // every WI foreign key (unit and non-unit). This is the widest WI field set built in this
      // class.
      wiMetafieldIdList.addAll(_wiQualifiedUnitFields);
      wiMetafieldIdList.addAll(_wiQualifiedTbdUnitFields);
      wiMetafieldIdList.addAll(_entityNameForeignKeyMetafieldIdListMap.get(inEntityName));
      return wiMetafieldIdList;
    }
    else {
      // An unknown entity name is logged and gets an empty list rather than an exception.
      LOGGER.error("getCompleteFieldList: Invalid entity[" + inEntityName + "]. Valid entities are UnitFaciliyVisit and WorkInstruction");
      return new MetafieldIdList();
    }
  }

  @Override
  public MetafieldIdList getWiFieldListWithoutUnitFields() {
    // Returns the live field, not a copy, so later runtime WI additions show up in what callers
    // already hold.
    return _wiFieldListWithoutUnitFields;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DomainQuery getBaseDomainQueryForEntity(String inEntityName) {
    // Starts from the inherited query and adds filters for each entity. TbdUnit and unknown names
    // pass through unfiltered.
    DomainQuery dq = super.getBaseDomainQueryForEntity(inEntityName);

    if ("UnitFacilityVisit".equals(inEntityName)) {
      // UFVs are kept only when visible in SPARCS and their primary equipment is a container or
      // chassis.
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIBLE_IN_SPARCS, true));
      dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_PRIMARY_EQ_CLASS,ImmutableList.of(EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS)));
    } else if ("WorkInstruction".equals(inEntityName)) {
      // WI based on TBDU is not tied to any UFV
      dq.addDqPredicate(
          PredicateFactoryBase.disjunction().add(PredicateFactory.isNotNull(MovesField.WI_TBD_UNIT))
              .add(PredicateFactory.eq(UnitField.WI_VISIBLE_IN_SPARCS, true))
      );
    }
    // A WI passes when it has a TBD unit or is visible in SPARCS. A TBD-unit WI has no UFV whose
    // visibility could be checked, hence the OR.
    return dq;
  }

  /**
   * Provides base domain for cache modifications
   * @return Associated domain query
   */
  @Override
  public DomainQuery getDomainQueryForWiWithoutUnitFields() {
    // Uses the same OR filter as getBaseDomainQueryForEntity, but over the reduced field set
    // without unit fields.
    DomainQuery dq = getBaseDomainQueryForWiWithoutUnitFields();
    // WI based on TBDU is not tied to any UFV
    dq.addDqPredicate(
        PredicateFactoryBase.disjunction().add(PredicateFactory.isNotNull(MovesField.WI_TBD_UNIT))
            .add(PredicateFactory.eq(UnitField.WI_VISIBLE_IN_SPARCS, true))
    );
    return dq;
  }

  /**
   * Shared base for both WI query variants: a new WorkInstruction query over the unit-free fields.
   */
  @NotNull
  private DomainQuery getBaseDomainQueryForWiWithoutUnitFields() {
    DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
    MetafieldIdList wiMetafieldIdList = new MetafieldIdList(_wiFieldListWithoutUnitFields);
    // Both unit keys are added to a fresh list, leaving _wiFieldListWithoutUnitFields itself
    // unchanged. This tells callers whether a row is TBD-unit based or UFV based.
    wiMetafieldIdList.add(MovesCompoundField.WI_TBD_UNIT);
    wiMetafieldIdList.add(MovesCompoundField.WI_UYV_UFV);
    dq.addDqFields(wiMetafieldIdList);
    // Requests the full left outer join, so work instructions lacking a UFV or a TBD unit are not
    // dropped by the joins the compound paths need.
    dq.setFullLeftOuterJoin(true);
    dq.ignoreHeavyQueryWarning(true);
    return dq;
  }

  /**
   * Extends the shared base with one unit branch. The flag picks either the UFV fields, UFV
   * foreign keys and the SPARCS visibility filter, or the TBD-unit fields, the remaining foreign
   * keys and a non-null TBD-unit filter.
   */
  @Override
  public final DomainQuery getBaseDomainQueryForWorkInstruction(boolean inIsWiForUfv) {
    DomainQuery dq = getBaseDomainQueryForWiWithoutUnitFields();

    if (inIsWiForUfv) {
      // Each list is wrapped in a new MetafieldIdList before being added to the query.
      dq.addDqFields(new MetafieldIdList(getWiQualifiedUnitFields()));
      dq.addDqFields(new MetafieldIdList(_wiQualifiedForeignKeyUnitFields));
      dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_VISIBLE_IN_SPARCS, true));
    } else {
      dq.addDqFields(new MetafieldIdList(getWiQualifiedTbdUnitFields()));
      dq.addDqFields(new MetafieldIdList(_wiQualifiedForeignKeyTbdUnitFields));
      dq.addDqPredicate(PredicateFactory.isNotNull(MovesField.WI_TBD_UNIT));
    }
    return dq;
  }


  /**
   * This configuration supplies no event bus processor and returns null.
   */
  @Nullable
  protected IEventBusProcessor getEventBusProcessor() {
    return null;
  }

  /**
   * For WorkInstruction, a field also counts when it is one of the WI-qualified UFV or TbdUnit
   * fields, so a change arriving through those paths is not filtered out. Any other entity name
   * returns false.
   */
  @Override
  protected boolean isFieldOfInterest(final String inBaseEntity, final MetafieldId inQualifiedFieldId) {
    if ("UnitFacilityVisit".equals(inBaseEntity) || "TbdUnit".equals(inBaseEntity)) {
      return super.isFieldOfInterest(inBaseEntity, inQualifiedFieldId);
    }
    else if ("WorkInstruction".equals(inBaseEntity)) {
      return super.isFieldOfInterest(inBaseEntity, inQualifiedFieldId) || _wiQualifiedUnitFields.contains(inQualifiedFieldId)
          || _wiQualifiedTbdUnitFields.contains(inQualifiedFieldId);
    }
    return false;
  }

  @Override
  protected void afterForeignKeyFieldAddedToMap(
      @NotNull final String inCachedEntityName, @NotNull final String inEntityNameOfField,
      @NotNull final MetafieldId inForeignKeyField
  ) {
    // The base class records the key first; this hook then extends only the WI structures.
    super.afterForeignKeyFieldAddedToMap(inCachedEntityName, inEntityNameOfField, inForeignKeyField);
    // A foreign key added to UFV at runtime is mirrored into the WI maps under the WI_UYV_UFV
    // path; it is appended to any existing WI keys for that entity name.
    if ("UnitFacilityVisit".equals(inCachedEntityName)) {
      // populate WI_FK_Field
      MetafieldId wiForeignKeyField = getWiQualifiedFieldIdForUfvMetafieldId(inForeignKeyField);
      // A fresh ArrayList is built and put back, so the stored list is never modified in place.
      List<MetafieldId> wiForeignKeyFields = new ArrayList<>(
          _foreignKeyEntityNameMetafieldIdListMap.get("WorkInstruction").getOrDefault(inEntityNameOfField, new ArrayList<>()));
      wiForeignKeyFields.add(wiForeignKeyField);
      _foreignKeyEntityNameMetafieldIdListMap.get("WorkInstruction").put(inEntityNameOfField, wiForeignKeyFields);
      // The key is also added to the flattened WI list and to the UFV-side split, keeping all
      // three WI views of the key consistent.
      _entityNameForeignKeyMetafieldIdListMap.get("WorkInstruction").add(wiForeignKeyField);
      _wiQualifiedForeignKeyUnitFields.add(wiForeignKeyField);
    }
  }

  @Override
  protected void afterFieldAddedToMap(@NotNull final MetafieldId inQualifiedMfid, @NotNull final String inCachedEntityName) {
    // Mirrors runtime field additions: UFV fields are re-rooted into _wiQualifiedUnitFields, WI
    // fields join the unit-free list, and TbdUnit fields are re-rooted into
    // _wiQualifiedTbdUnitFields.
    super.afterFieldAddedToMap(inQualifiedMfid, inCachedEntityName);
    if ("UnitFacilityVisit".equals(inCachedEntityName)) {
      MetafieldId wiQualifiedField = getWiQualifiedFieldIdForUfvMetafieldId(inQualifiedMfid);
      _wiQualifiedUnitFields.add(wiQualifiedField);
    } else if ("WorkInstruction".equals(inCachedEntityName)) {
      _wiFieldListWithoutUnitFields.add(inQualifiedMfid);
    } else if ("TbdUnit".equals(inCachedEntityName)) {
      MetafieldId wiQualifiedField = getWiQualifiedFieldIdForTbdUnitMetafieldId(inQualifiedMfid);
      _wiQualifiedTbdUnitFields.add(wiQualifiedField);
    }
  }

  /**
   * When a field joins an existing UFV component, the matching WI-qualified component gets the
   * WI-qualified field as well. It returns false, after logging, only when that WI component has
   * no list or an empty one. Every other case returns true.
   */
  protected boolean postProcessAdditionToExistingComponent(
      MetafieldId inMetafieldId, MetafieldId inComponentMetafieldId, String inCachedEntityName
  ) {
    if ("UnitFacilityVisit".equals(inCachedEntityName)) {
      Map<MetafieldId, List<MetafieldId>> wiComponentMetafieldIdListMap = _entityNameComponentMetafieldIdListMap.get("WorkInstruction");
      // add constituent field to WI
      MetafieldId wiQualifiedField = getWiQualifiedFieldIdForUfvMetafieldId(inMetafieldId);
      MetafieldId wiQualifiedComponentField = getWiQualifiedFieldIdForUfvMetafieldId(inComponentMetafieldId);
      List<MetafieldId> wiConstituentFields = wiComponentMetafieldIdListMap.get(wiQualifiedComponentField);
      if (wiConstituentFields == null || wiConstituentFields.isEmpty()) {
        LOGGER.error("postProcessAdditionToExistingComponent: wiConstituentFields for component[" + wiQualifiedComponentField + "] is null or empty");
        return false;
      }
      // The list is changed in place. For UFV components it is the ArrayList built in the
      // constructor loop or in postProcessAddingNewComponent.
      wiConstituentFields.add(wiQualifiedField);
    }
    return true;
  }

  /**
   * A new UFV component is mirrored into the WI component map under WI_UYV_UFV, with each
   * constituent wrapped the same way. When it should refresh on change, the wrapped component also
   * joins the WI trigger list. It returns true in every case.
   */
  protected boolean postProcessAddingNewComponent(
      MetafieldId inComponentMetafieldId, List<MetafieldId> inConstituentFields, String inCachedEntityName, String inEntityNameOfField, boolean inRefreshOnChange
  ) {
    if ("UnitFacilityVisit".equals(inCachedEntityName)) {
      Map<MetafieldId, List<MetafieldId>> compMetafieldIdListMap = _entityNameComponentMetafieldIdListMap.get("WorkInstruction");
      MetafieldId wiQualifiedComponentField = getWiQualifiedFieldIdForUfvMetafieldId(inComponentMetafieldId);
      List<MetafieldId> wiQualifiedConstituentFields = new ArrayList<>();
      for (MetafieldId constituentField : inConstituentFields) {
        wiQualifiedConstituentFields.add(getWiQualifiedFieldIdForUfvMetafieldId(constituentField));
      }
      compMetafieldIdListMap.put(wiQualifiedComponentField, wiQualifiedConstituentFields);
      if (inRefreshOnChange) {
        List<MetafieldId> refreshCompList = _entityNameComponentsTriggeringRefreshMap.get("WorkInstruction");
        // Appends to the ArrayList stored for WorkInstruction in the constructor.
        refreshCompList.add(wiQualifiedComponentField);
      }
    }
    return true;
  }

  /**
   * Returns null for every input, so no update here names entries to add.
   */
  @Nullable
  public final Tuple<Serializable, MetafieldId> shouldUpdateCauseAdditionOfCacheEntries(@NotNull final String inCachedEntityName,
                                                                                       @NotNull final String inUpdatedEntityName,
                                                                                       @NotNull final ValueHolder inUpdatedValues) {
    return null;
  }

  /**
   * Updates never cause removal of cache entries in this configuration.
   */
  public final boolean shouldUpdateCauseRemovalOfCacheEntries(@NotNull final String inCachedEntityName, @NotNull final String inUpdatedEntityName,
                                                         @NotNull final ValueHolder inUpdatedValues) {
    // Returns false for every input.
    return false;
  }

  @Override
  public List<MetafieldId> getWiQualifiedUnitFields() {
    // Both getters return the result of getFields() on the live lists.
    return _wiQualifiedUnitFields.getFields();
  }

  @Override
  public List<MetafieldId> getWiQualifiedTbdUnitFields() {
    return _wiQualifiedTbdUnitFields.getFields();
  }

  @Override
  public boolean shouldVesselPositionablesBeIndexed() {
    // Returns false in every case.
    return false;
  }

  /**
   * Forms the compound path WI_UYV_UFV + field. This prefixing is used by the constructor and by
   * every UFV runtime hook, so all the WI copies share one form.
   */
  @Nullable
  private static MetafieldId getWiQualifiedFieldIdForUfvMetafieldId(@NotNull MetafieldId inUfvQualifiedField) {
    return MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_UYV_UFV, inUfvQualifiedField);
  }

  /**
   * Forms the compound path WI_TBD_UNIT + field, used for every TbdUnit field mirrored into
   * WorkInstruction.
   */
  @Nullable
  private static MetafieldId getWiQualifiedFieldIdForTbdUnitMetafieldId(@NotNull MetafieldId inTbdUnitQualifiedField) {
    return MetafieldIdFactory.getCompoundMetafieldId(MovesCompoundField.WI_TBD_UNIT, inTbdUnitQualifiedField);
  }

  private static final Logger LOGGER = Logger.getLogger(BaseLivePositionableCacheConfiguration.class);

}
