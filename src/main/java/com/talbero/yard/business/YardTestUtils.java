/*
 * Static helpers that build, reset and tear down yard test data for the thread's current yard.
 * They cover the operator, complex, facility and yard scopes, a yard bin model loaded from a
 * compiled file, and blocks, sections and stacks with their bin name tables. They also cover stack
 * statuses, allowed move kinds, CHEs and their zones, berths and bollards, and allocation groups.
 * Most helpers read the yard or complex from ContextHelper and write through HibernateApi, so they
 * expect a thread yard and flush where later queries must see the rows. The layout helpers anchor
 * stack blocks and their transfer zones on a grid, wire graph vertices and two-way paths between
 * them, regenerate path spaces and the PRIMARY path matrix, park ITVs on waterside zones, and
 * finally run the caller's Runnable.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.api.IEntitySetManager;
import com.talbero.argo.business.atoms.BatteryStateEnum;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.FrameworkTestUtils;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.api.AllocationsManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UfvAllocationGroup;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.util.XpsPkeyGenerator;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.BerthsTextFileReader;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardTestScope;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Assert;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardTestUtils {

  /**
   * Id and UN code of the routing point that getDefaultRoutingPoint finds or creates for the
   * facility made by initYardTestScope.
   */
  private static final String ROUTING_POINT_ID = "OAK";
  private static final String ROUTING_POINT_UN = "USOAK";

  /**
   * User id of the context from getGlobalUserContext, which runs the first transaction of
   * initYardTestScope, the one that creates the operator and complex.
   */
  private static final String USER_ID_GLOBAL = "global";

  private static final String ODD_BIN_NAME_TABLE_LENGTH_3 = "ODD3";
  private static final String EVEN_BIN_NAME_TABLE_LENGTH_3 = "EVEN3";
  /**
   * User names of the bin name tables built on demand by the findOrCreate*BinNameTable helpers;
   * each table is looked up by this name in the thread yard's bin model, so a later call reuses
   * the names made by the first.
   */
  private static final String ODD_BIN_NAME_TABLE = "ODD";
  private static final String EVEN_BIN_NAME_TABLE = "EVEN";
  private static final String SEQUENTIAL_BIN_NAME_TABLE = "SEQ";
  private static final String TIER_BIN_NAME_TABLE = "TIER";
  private static final String ALPHA_BIN_NAME_TABLE = "ALPHA";
  private static final String DIGIT_BIN_NAME_TABLE = "DIGIT";
  /**
   * Number of names given to the tier table; the odd, even and sequential tables pass 250
   * directly.
   */
  private static final int MAX_BIN_NAME_ENTRIES = 250;

  /**
   * Spacing of 15 × 100 = 1500 coordinate units between bollards along a berth's y extent;
   * FIVE_METERS and FIFTEEN_METERS use the same hundredfold scale, taking one metre as 100 units.
   */
  private static final double DISTANCE_BETWEEN_TEST_BOLLARDS = 15.0 * 100;
  /**
   * Default name of the parallel buffers block, used by the layoutYardWithParallelBuffers and
   * createParallelBuffersBlock overloads that take no name.
   */
  private static final String PARALLEL_BUFFER_BLOCK_NAME = "P";
  /**
   * Name of the block that layoutXrayBlock looks up and initXrayBlock creates.
   */
  public static final String XRAY_BLOCK_NAME = "XRY";
  /**
   * Gaps used by layoutBlocks and setUpVertex: 500 units between a stack block and its transfer
   * zones and for vertex offsets, and 1500 units between successive block rows.
   */
  public static final int FIVE_METERS = 5 * 100;
  public static final int FIFTEEN_METERS = 15 * 100;
  /**
   * Values for createBerth(): the ship length is the berth's y extent and the width its x extent,
   * starting at x = 30000 and y = 100, so the default berth spans (30000, 100) to (32000, 10100).
   */
  public static final String TEST_BERTH_NAME = "C3";
  private static final long TEST_SHIP_LENGTH_CM = 100L * 100;
  private static final long TEST_SHIP_WIDTH_CM = 20L * 100;
  private static final double TEST_BERTH_X_COORDINATE = 300L * 100;
  private static final long TEST_BERTH_START_LOCATION_CM = 100;


  private YardTestUtils() {
    // shouldn't be instantiated, class only contains static methods
  }

  /**
   * Passes the map on unchanged under the named strategy; unlike updateDeckingPenalties it merges
   * no defaults, so only the keys in inPenaltyMap are written.
   */
  public static void createDeckingPenalties(@NotNull final Map<String, String> inPenaltyMap, @NotNull String inStrategyName) {

    YardTestUtils.setupDeckingPenaltiesForTable(inPenaltyMap, inStrategyName);
  }

  @SuppressWarnings({"unchecked"})
  public static void updateDeckingPenalties(final Map<String, String> inPenaltyMap) {
    // Starts from a fresh copy of the defaults so the caller's overrides land on a full table; for
    // example {STKMIX=300} writes every default entry with STKMIX raised from 200 to 300.
    final Map<String, String> penaltyTable = YardTestUtils.getDefaultDeckingPenaltyValues();

    for (Map.Entry<String, String> mapEntry : inPenaltyMap.entrySet()) {
      penaltyTable.put(mapEntry.getKey(), mapEntry.getValue());
    }

    // Uses the overload that passes no strategy name to ArgoTestUtil.
    YardTestUtils.setupDeckingPenaltiesForTable(penaltyTable);
  }

  /**
   * Builds a new mutable HashMap of 33 penalty codes on every call, so callers may change or
   * extend the result without affecting later calls. Values are strings because the
   * shared-parameter helpers take a Map<String, String>.
   */
  public static Map<String, String> getDefaultDeckingPenaltyValues() {
    Map<String, String> penaltyMap = new HashMap<String, String>();
    penaltyMap.put("SLTWSR", "350");
    penaltyMap.put("STKFCH", "900");
    penaltyMap.put("STKFET", "600");
    penaltyMap.put("STKMIX", "200");
    penaltyMap.put("STKPFM", "0");
    penaltyMap.put("STKPFH", "5");
    penaltyMap.put("STKPFL", "90");

    penaltyMap.put("STKMTY", "70");

    penaltyMap.put("STKREH", "10");
    penaltyMap.put("SLTW4X", "10");
    penaltyMap.put("TIMDBE", "50");
    penaltyMap.put("TIMDFS", "60");
    penaltyMap.put("STK45S", "999");
    penaltyMap.put("WGTHVY", "20");
    penaltyMap.put("WGTLGT", "15");

    penaltyMap.put("ROWMIX", "70");
    penaltyMap.put("ROWMIM", "30");
    penaltyMap.put("ROWMTY", "20");
    penaltyMap.put("ROWOCT", "0");
    penaltyMap.put("ROWOPT", "0");
    penaltyMap.put("ROWSCT", "0");
    penaltyMap.put("ROWFCT", "0");
    penaltyMap.put("ROW40B", "6");
    penaltyMap.put("SLTTIR", "0");

    penaltyMap.put("SLTHGT", "0");
    penaltyMap.put("PMMTTH", "30");
    penaltyMap.put("TIMDOR", "50");
    penaltyMap.put("TIMRHO", "0");
    penaltyMap.put("TIMRHS", "0");
    penaltyMap.put("TIMRHR", "0");
    penaltyMap.put("TIMFFE", "0");
    penaltyMap.put("CHETWN", "0");
    penaltyMap.put("CHETWS", "0");
    return penaltyMap;
  }

  /**
   * Applies the penalties in the map to the positions table.
   *
   * @param inPenaltyTable contains a bunch of decking penalties to be stored
   * @param inStrategyName strategy name in the database
   */
  public static void setupDeckingPenaltiesForTable(Map<String, String> inPenaltyTable, @NotNull String inStrategyName) {
    // The same map is written to five parameter sets in turn, each under inStrategyName, so every
    // set receives identical values.
    ArgoTestUtil.createOrUpdateSharedParameters("EXPDCK", inPenaltyTable, inStrategyName);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPDCR", inPenaltyTable, inStrategyName);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPSTR", inPenaltyTable, inStrategyName);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPDCT", inPenaltyTable, inStrategyName);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPTSP", inPenaltyTable, inStrategyName);
  }

  /**
   * Applies the penalties in the map to the positions table.
   *
   * @param inPenaltyTable contains a bunch of decking penalties to be stored
   */
  @SuppressWarnings({"unchecked"})
  public static void setupDeckingPenaltiesForTable(Map<String, String> inPenaltyTable) {
    // Same five parameter sets as the strategy overload, written without a strategy name.
    ArgoTestUtil.createOrUpdateSharedParameters("EXPDCK", inPenaltyTable);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPDCR", inPenaltyTable);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPSTR", inPenaltyTable);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPDCT", inPenaltyTable);
    ArgoTestUtil.createOrUpdateSharedParameters("EXPTSP", inPenaltyTable);
  }

  /**
   * This method will create a {@link TransferZoneAssociation} with the proper persistent fields and yard bin model set.
   *
   * @param inStowageBlock    the stowage block
   * @param inTransferZoneBlock the transfer zone block
   * @param inAssociationEnum   the location of the TZ Association
   * @return the found or created TransferZoneAssociation
   */
  public static TransferZoneAssociation findOrCreateTransferZoneAssociation(AbstractBin inStowageBlock,
                                                                            AbstractBin inTransferZoneBlock,
                                                                            TZBlockAssociationEnum inAssociationEnum) {
    // Delegates with no group name; the next overload then passes 0 for both the start and end
    // index.
    return findOrCreateTransferZoneAssociation(inStowageBlock, inTransferZoneBlock, inAssociationEnum, null);
  }

  /**
   * This method will create a {@link TransferZoneAssociation} with the proper persistent fields and yard bin model set.
   *
   * @param inStowageBlock    the stowage block
   * @param inTransferZoneBlock the transfer zone block
   * @param inAssociationEnum   the location of the TZ Association
   * @param inTzaGroupName      the TZ group name of the TZ Association
   * @return the found or created TransferZoneAssociation
   */
  public static TransferZoneAssociation findOrCreateTransferZoneAssociation(AbstractBin inStowageBlock,
                                                                            AbstractBin inTransferZoneBlock,
                                                                            TZBlockAssociationEnum inAssociationEnum,
                                                                            String inTzaGroupName) {
    return findOrCreateTransferZoneAssociation(inStowageBlock, inTransferZoneBlock, inTzaGroupName, inAssociationEnum,
                                               0, 0);
  }

  /**
   * This method will create a {@link TransferZoneAssociation} with the proper persistent fields and yard bin model set.
   *
   * @param inStowageBlock    the stowage block
   * @param inTransferZoneBlock the transfer zone block
   * @param inGroupName         the TZ group name of the TZ Association
   * @param inAssociationEnum   the location of the TZ Association
   * @param inStartIndex        the start index
   * @param inEndIndex          the end index
   * @return the found or created TransferZoneAssociation
   */
  public static TransferZoneAssociation findOrCreateTransferZoneAssociation(AbstractBin inStowageBlock,
                                                                            AbstractBin inTransferZoneBlock,
                                                                            @Nullable String inGroupName,
                                                                            TZBlockAssociationEnum inAssociationEnum,
                                                                            long inStartIndex,
                                                                            long inEndIndex) {

    // The bin at ancestor level 1 of the stowage bin is taken as its yard bin model; the assert
    // checks it only when assertions are enabled.
    YardBinModel yardModel = YardBinModel.downcast(inStowageBlock.findAncestorBinAtLevel(1));
    assert yardModel != null;
    TransferZoneAssociation tza = TransferZoneAssociation.findOrCreateTransferZoneAssociation(
        yardModel, inStowageBlock, inTransferZoneBlock,
        inGroupName, inAssociationEnum, inStartIndex, inEndIndex);

    return tza;
  }

  /**
   * Wheeled (CHASSIS) block preset: sequential names for standard and alternate rows, the tier
   * table for tiers, and a single tier, z index 1 to 1. Each call builds a new FieldChanges and
   * may create the bin name tables in the thread yard on first use.
   */
  public static FieldChanges getDefaultWheeledBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R3C1.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R3C1");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.CHASSIS);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);

    // Both row conventions point at the same sequential table, so rows read 001, 002, ...
    // whichever convention applies.
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 1);
    return blockChanges;
  }

  /**
   * Wheeled section columns, for the 20 and 40 conventions alike, are named from the sequential
   * table.
   */
  public static FieldChanges getDefaultWheeledSectionFieldChanges() {
    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateSequentialBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateSequentialBinNameTable().getBntGkey());
    return sectionChanges;
  }

  /**
   * RTG (TRANSTAINER) block preset: odd names for standard rows, even names for alternate rows,
   * and tiers 1 to 6.
   */
  public static FieldChanges getDefaultRtgBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R3C1.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R3C1");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    // With the ODD table rows are named 001, 003, 005, ... and with the EVEN table 002, 004, 006,
    // ..., each table holding 250 names.
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, findOrCreateOddBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, findOrCreateEvenBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 6);
    return blockChanges;
  }

  /**
   * RTG section columns are lettered A to Z from the alpha table, for both column conventions.
   */
  public static FieldChanges getDefaultRtgSectionFieldChanges() {
    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateAlphaBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateAlphaBinNameTable().getBntGkey());
    return sectionChanges;
  }

  /**
   * ASC section columns take single digits 1 to 9 from the digit table.
   */
  public static FieldChanges getDefaultAscSectionFieldChanges() {
    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    return sectionChanges;
  }

  /**
   * ASC block preset: the same row and tier tables as the RTG preset and tiers 1 to 6, but with
   * block type ASC.
   */
  public static FieldChanges getDefaultAscBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R3C1.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R3C1");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.ASC);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, findOrCreateOddBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, findOrCreateEvenBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 6);
    return blockChanges;
  }

  /**
   * Straddle block preset: sequential row names and four tiers; createPbBlock starts from this
   * preset and then narrows it to one tier.
   */
  public static FieldChanges getDefaultStraddleBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R3C3.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R3C3");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.STRADDLE);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 4);
    return blockChanges;

  }

  /**
   * Grid block preset: like the straddle preset but typed GRID and using the shorter label scheme
   * B2R3.
   */
  public static FieldChanges getDefaultStraddleGridBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R3.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R3");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 4);
    return blockChanges;

  }

  /**
   * Straddle section columns use odd names for the 20 convention and even names for the 40
   * convention.
   */
  public static FieldChanges getDefaultStraddleSectionFieldChanges() {
    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateOddBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateEvenBinNameTable().getBntGkey());
    return sectionChanges;
  }


  /**
   * Straddle transfer zone block preset, four tiers; getDefaultQCPlatformBlockFieldChanges starts
   * from it.
   */
  public static FieldChanges getDefaultStraddleTZBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R3C3.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R3C3");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, findOrCreateSequentialBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 4);
    return blockChanges;
  }

  /**
   * Same column tables as the straddle section preset.
   */
  public static FieldChanges getDefaultStraddleTZSectionFieldChanges() {
    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateOddBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateEvenBinNameTable().getBntGkey());
    return sectionChanges;
  }

  /**
   * Wheeled transfer zone block preset with odd and even row tables and a single tier;
   * initServiceOrXrayTz builds its service and x-ray zones from it, and
   * getDefaultQcTzBlockFieldChanges starts from it.
   */
  public static FieldChanges getDefaultWheeledTZBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R3C1.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R3C1");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, YardTestUtils.findOrCreateOddBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, YardTestUtils.findOrCreateEvenBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, YardTestUtils.findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 1);
    return blockChanges;
  }

  /**
   * Transtainer transfer zone preset, also a single tier, differing from the wheeled one only in
   * block type and label.
   */
  public static FieldChanges getDefaultTranstainerTZBlockFieldChanges() {
    FieldChanges blockChanges = new FieldChanges();
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B2R3C2.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R3C2");
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
    blockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, YardTestUtils.findOrCreateOddBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, YardTestUtils.findOrCreateEvenBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, YardTestUtils.findOrCreateTierBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
    blockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 1);
    return blockChanges;
  }

  /**
   * Transtainer transfer zone sections take digit columns 1 to 9 for both conventions.
   */
  public static FieldChanges getDefaultTranstainerTZSectionFieldChanges() {

    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    return sectionChanges;
  }

  /**
   * Wheeled transfer zone sections also take digit columns 1 to 9 for both conventions.
   */
  public static FieldChanges getDefaultWheeledTZSectionFieldChanges() {
    FieldChanges sectionChanges = new FieldChanges();
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());

    return sectionChanges;
  }

  //Quay Crane Platform TZ field changes

  public static FieldChanges getDefaultQCPlatformBlockFieldChanges() {
    // Starts from the straddle TZ preset, then replaces both row tables and the label so rows are
    // named from the two-entry PROW table.
    FieldChanges blockChanges = getDefaultStraddleTZBlockFieldChanges();
    // row names L-land, W-water
    BinNameTable rowTable = YardTestUtils.findOrCreateBinNameTable("PROW");
    BinName.findOrCreateBinName(rowTable, 1, "L");
    BinName.findOrCreateBinName(rowTable, 2, "W");
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, rowTable.getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, rowTable.getBntGkey());
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B5R1C1.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B5R1C1");
    return blockChanges;
  }

  public static FieldChanges getDefaultQCPlatformSectionFieldChanges() {
    // Column tables for platform sections: PC20 names column 1 H and column 2 L, while PC40 gives
    // the name C to both indexes.
    FieldChanges sectionChanges = getDefaultStraddleTZSectionFieldChanges();
    BinNameTable col20Table = YardTestUtils.findOrCreateBinNameTable("PC20");
    BinName.findOrCreateBinName(col20Table, 1, "H");
    BinName.findOrCreateBinName(col20Table, 2, "L");
    BinNameTable col40Table = YardTestUtils.findOrCreateBinNameTable("PC40");
    BinName.findOrCreateBinName(col40Table, 1, "C");
    BinName.findOrCreateBinName(col40Table, 2, "C");
    sectionChanges.setFieldChange(BlockField.ASN_CONV_ID_COL, col20Table.getBntGkey());
    sectionChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, col40Table.getBntGkey());
    return sectionChanges;
  }

  /**
   * Field changes for a QC platform TZ Block
   *
   * @return block field changes
   */
  public static FieldChanges getDefaultQcTzBlockFieldChanges() {
    // Starts from the wheeled TZ preset and swaps both row tables for the digit table, keeping a
    // single tier.
    FieldChanges blockChanges = getDefaultWheeledTZBlockFieldChanges();
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    blockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, YardTestUtils.findOrCreateDigitBinNameTable().getBntGkey());
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B5R1C1.T1");
    blockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B5R1C1");
    return blockChanges;
  }

  /**
   * This method finds or creates a YardBlock using the provided block field changes.
   *
   * @param inBlockName the block name
   * @param inFieldChanges the field changes for the block
   * @return the found or created StackBlock
   */
  public static StackBlock findOrCreateStackBlock(String inBlockName, FieldChanges inFieldChanges) {

    // Requires a thread yard; its bin model is downcast to YardBinModel because the yard returns
    // it as a generic bin.
    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;

    YardBinModel yardModel = (YardBinModel)
            HibernateApi.getInstance().downcast(thisYard.getYrdBinModel(), YardBinModel.class);
    // An existing block is updated with the same changes rather than recreated, so a preset can be
    // reapplied; only on creation is the name written into inFieldChanges, which changes the
    // caller's object.
    StackBlock stackBlock = StackBlock.findStackBlock(yardModel, inBlockName);
    if (stackBlock == null) {
      inFieldChanges.setFieldChange(BinField.ABN_NAME, inBlockName);
      stackBlock = YardTestUtils.getYardManager().createStackBlock(yardModel, inFieldChanges, null, null);
    }
    else {
      stackBlock = YardTestUtils.getYardManager().updateStackBlock(stackBlock, inFieldChanges,
                                                                   null, null);
    }
    return stackBlock;
  }

  /**
   * This method finds or creates a heap block with the provided name.
   *
   * @param inBlockName the block name
   * @return the found or created heap block
   */
  public static NonStackBlock findOrCreateHeapBlock(String inBlockName) {

    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;

    // Block type HEAP and purpose BLCK are set on every call, so an existing non-stack block of
    // this name becomes a heap block.
    YardBinModel yardModel = YardBinModel.downcast(thisYard.getYrdBinModel());
    NonStackBlock heapBlock = NonStackBlock.findOrCreateNonStackBlock(yardModel, inBlockName);
    heapBlock.setFieldValue(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP);
    heapBlock.setFieldValue(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
    HibernateApi.getInstance().saveOrUpdate(heapBlock);
    heapBlock.generateBinAncestors();
    return heapBlock;
  }

  /**
   * This method finds or creates a logical block with the provided name and block purpose.
   *
   * @param inBlockName    the new logical block name
   * @param inPurposeEnum the block purpose enum
   * @return the newly created logical block
   */
  public static NonStackBlock findOrCreateLogicalBlock(String inBlockName, YardBlockPurposeEnum inPurposeEnum) {

    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;

    YardBinModel yardModel = YardBinModel.downcast(thisYard.getYrdBinModel());
    // Purpose comes from the caller and type is forced to LOGICAL, again overwriting an existing
    // non-stack block of that name.
    NonStackBlock logicalBlock = NonStackBlock.findOrCreateNonStackBlock(yardModel, inBlockName);
    logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_PURPOSE, inPurposeEnum);
    logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL);
    HibernateApi.getInstance().saveOrUpdate(logicalBlock);
    logicalBlock.generateBinAncestors();
    return logicalBlock;
  }

  /**
   * This method will find a block in the current yard matching the provided name.
   *
   * @param inBlockName the new block name
   * @return the found stack block
   */
  public static StackBlock findStackBlock(String inBlockName) {
    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    YardBinModel yardModel = (YardBinModel)
            HibernateApi.getInstance().downcast(thisYard.getYrdBinModel(), YardBinModel.class);
    // Returns null when no stack block of that name exists in the thread yard's model.
    return StackBlock.findStackBlock(yardModel, inBlockName);
  }

  /**
   * Creates one or more stacks identified by their range of rows and range of columns provided on a stack block.
   *
   * @param inStackBlock                       the block that will have the new stacks
   * @param inFirstRow                         the first row for the new stacks
   * @param inLastRow                          the last row for the new stacks
   * @param inFirstColumn                      the first column for the new stacks
   * @param inLastColumn                       the last column for the new stacks
   * @param inFieldChanges                     the field changes needed to create the stacks
   * @param inDeleteExistingSectionsAndStacks  if this parameter is true, the method will first obsolete existing sections and
   *                                           stacks of the block.  Then it will create or update the requested sections
   *                                           and stacks in the database.
   */
  public static void createOrUpdateSectionsAndStacks(StackBlock inStackBlock,
                                                     int inFirstRow,
                                                     int inLastRow,
                                                     int inFirstColumn,
                                                     int inLastColumn,
                                                     FieldChanges inFieldChanges,
                                                     boolean inDeleteExistingSectionsAndStacks) {

    if (inDeleteExistingSectionsAndStacks) {
      YardTestUtils.obsoleteExistingSectionsAndStacks(inStackBlock.getPrimaryKey());
    }

    // BizViolation is a checked exception; wrapping it in BizFailure lets this method throw
    // without a throws clause, so a failed layout stops the calling test directly.
    try {
      YardTestUtils.getYardManager().createOrUpdateYardSectionsAndStacksForStackBlock(inStackBlock,
                                                                                      inFirstRow,
                                                                                      inLastRow,
                                                                                      inFirstColumn,
                                                                                      inLastColumn,
                                                                                      inFieldChanges);
    } catch (BizViolation inViolation) {
      throw BizFailure.wrap(inViolation);
    }
  }

  /**
   * Stacks are obsoleted before sections, each kind in one batch update by entity name rather than
   * entity by entity.
   */
  public static void obsoleteExistingSectionsAndStacks(Serializable inStackBlockGkey) {
    // Batch obsolete stacks
    batchObsoleteBins(YardStack.findAllYardStacksOwnedByBlock(inStackBlockGkey), "YardStack");

    // Batch obsolete sections
    batchObsoleteBins(YardSection.findAllSectionGkeys(inStackBlockGkey), "YardSection");
  }

  /**
   * Does nothing for a null or empty key array; otherwise sets life cycle state OBSOLETE on every
   * listed row of inClassName in a single batch update instead of loading and saving each entity
   * here.
   */
  private static void batchObsoleteBins(Serializable[] inBinGKeys, String inClassName) {
    if(inBinGKeys != null && inBinGKeys.length > 0) {
      FieldChanges changes = new FieldChanges();
      changes.setFieldChange(BinField.ABN_LIFE_CYCLE_STATE, LifeCycleStateEnum.OBSOLETE);
      Roastery.getHibernateApi().batchUpdate(inClassName, inBinGKeys, changes);
    }
  }

  /**
   * Names 001, 003, 005, ... up to 499, zero padded to three digits.
   */
  public static BinNameTable findOrCreateOddBinNameTable() {
    return findOrCreateBinNameTable(ODD_BIN_NAME_TABLE, 1, 250, 2, 3);
  }

  /**
   * Names 002, 004, ... up to 500, zero padded to three digits.
   */
  public static BinNameTable findOrCreateEvenBinNameTable() {
    return findOrCreateBinNameTable(EVEN_BIN_NAME_TABLE, 2, 250, 2, 3);
  }

  /**
   * Names 001 to 250.
   */
  public static BinNameTable findOrCreateSequentialBinNameTable() {
    return findOrCreateBinNameTable(SEQUENTIAL_BIN_NAME_TABLE, 1, 250, 1, 3);
  }

  /**
   * Names 1 to 9, one digit wide.
   */
  public static BinNameTable findOrCreateDigitBinNameTable() {
    return findOrCreateBinNameTable(DIGIT_BIN_NAME_TABLE, 1, 9, 1, 1);
  }

  /**
   * Letters A to Z at indexes 1 to 26; the names are found or created on every call, even when the
   * table already exists.
   */
  public static BinNameTable findOrCreateAlphaBinNameTable() {
    BinNameTable bnt = findOrCreateBinNameTable(ALPHA_BIN_NAME_TABLE);

    int j = 1;
    for (char i = 'A'; i <= 'Z'; i++) {
      BinName.findOrCreateBinName(bnt, j++, Character.toString(i));
    }
    return bnt;
  }

  /**
   * Creates bin names for a specific table that contains a list of numerical names.
   * A length of 1 indicates using a single digit.
   * A length of 2 indicates using a double digit, the first digit being 0.
   * A length of 3 indicates using a triple digit, the first two digits being 0.
   *
   * @param inTableNm        the table name
   * @param inStartingNumber the starting number for the integers
   * @param inNumberOfNames  the number of names
   * @param inIncrement      the increment between the starting number and the next
   * @param inLength         the digit length to use
   * @return the bin name table
   */
  public static BinNameTable findOrCreateBinNameTable(String inTableNm, int inStartingNumber, int inNumberOfNames, int inIncrement, int inLength) {

    // Names are generated only when the table is newly created; an existing table with this user
    // name is returned as it is, even if it was built with other numbers.
    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    BinNameTable table = BinNameTable.findBinNameTableFromUserName(inTableNm, thisYard.getYrdBinModel());

    if (table == null) {
      table = YardTestUtils.createBinNameTable(inTableNm);
      YardTestUtils.findOrCreateNumericalBinNames(table, inStartingNumber, inNumberOfNames, inIncrement, inLength);
    }
    return table;
  }

  public static BinNameTable findOrCreateTierBinNameTable() {
    return YardTestUtils.findOrCreateBinNameTable(YardTestUtils.TIER_BIN_NAME_TABLE, 1,
                                                  MAX_BIN_NAME_ENTRIES, 1, 0);
  }

  public static BinNameTable findOrCreateBinNameTable(String inTableName) {

    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    BinNameTable table = BinNameTable.findBinNameTableFromUserName(inTableName, thisYard.getYrdBinModel());

    if (table == null) {
      table = YardTestUtils.createBinNameTable(inTableName);
    }
    return table;
  }

  /**
   * The new table's index is one past the highest index already used in the thread yard's bin
   * model, so tables made by these helpers get distinct indexes.
   */
  public static BinNameTable createBinNameTable(String inTableName) {

    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    Long index = BinNameTable.findMaxTableIndexForYardModel(thisYard.getYrdBinModel().getPrimaryKey());

    BinNameTable nameTable = BinNameTable.createBinNameTable(++index, inTableName, thisYard.getYrdBinModel());
    Roastery.getHibernateApi().save(nameTable);

    return nameTable;
  }

  /**
   * Creates bin names for a specific table that contains a list of numerical names.
   * A length of 1 indicates using a single digit.
   * A length of 2 indicates using a double digit, the first digit being 0.
   * A length of 3 indicates using a triple digit, the first two digits being 0.
   *
   * @param inBinNameTable the bin name table to which the names need to be attached
   * @param inStartingNumber the starting number for the integers to be created
   * @param inNumberOfNames the number of names to be added
   * @param inIncrement the increment between the starting number and the next
   * @param inLength the digit length to use
   */
  public static void findOrCreateNumericalBinNames(BinNameTable inBinNameTable, int inStartingNumber, int inNumberOfNames, int inIncrement, int inLength) {

    // Index i runs from 1 to inNumberOfNames while the name value starts at inStartingNumber and
    // grows by inIncrement. Width is inLength, or 1 when inLength is 0 or less; start 1, increment
    // 2, length 3 gives 001, 003, 005, and the tier table's length 0 gives 1, 2, 3.
    for (int i = 1; i <= inNumberOfNames; i++) {
      BinName.findOrCreateBinName(inBinNameTable,
                                  i,
                                  String.format("%0" + (inLength > 0 ? inLength : "1") + "d",
                                                inStartingNumber));
      inStartingNumber += inIncrement;
    }
  }

  /**
   * Sets the last known location for CHEs to null for any CHEs matching the passed in list of bins.
   *
   * @param inOwningBinGkeys the bins that CHEs reference
   */
  public static void clearChesReferencingBins(List<Serializable> inOwningBinGkeys) {

    // CHEs whose positions reference the bins are reloaded by key and the bin of their last known
    // position cleared, so the bins can then be removed without a CHE pointing at them.
    List<Serializable> cheList = YardTestUtils.getYardInventoryFinder().findCheKeysListForYardBin(
                                                          inOwningBinGkeys);
    HibernateApi hibernateApi = HibernateApi.getInstance();
    for (Serializable cheGkey : cheList) {
      Che che = (Che) HibernateApi.getInstance().get(Che.class, cheGkey);
      if (che != null
          && che.getCheLastKnownLocPos() != null) {
        che.getCheLastKnownLocPos().setPosBin(null);
        hibernateApi.update(che);
      }
    }
    // One flush after the loop writes all the cleared positions before the caller acts on the
    // bins.
    hibernateApi.flush();
  }

  public static void purgeUnitsReferencingBin(AbstractBin inOwningBin) {
    // Single-bin form of purgeUnitsReferencingBins.
    YardTestUtils.purgeUnitsReferencingBins(Arrays.asList(new Serializable[]{inOwningBin.getAbnGkey()}));
  }

  public static void purgeUnitsReferencingBins(List<Serializable> inOwningBinGkeys) {
    // In order to clear the units referencing Bins entities must be removed
    // This includes any decking history records
    InventoryTestUtils.purgeAllDeckingHistoryRecords();
    HibernateApi.getInstance().flush();

    // Retrieve all the ufvs for units referencing the blocks
    List<Serializable> ufvList = YardTestUtils.getYardInventoryFinder().findUfvKeysListForYardBin(inOwningBinGkeys);
    // get the unit objects, then remove the unit
    for (Serializable ufvGkey : ufvList) {
      // Keys whose UFV no longer loads are skipped.
      UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
      if (ufv != null) {
        YardTestUtils.getUnitManager().purgeUnit(ufv.getUfvUnit());
      }
    }
    HibernateApi.getInstance().flush();

    // Work instructions referencing the bins are handled after the UFV pass and its flush; the
    // unit behind each instruction is purged as well, so units linked to these bins only through a
    // work instruction also go.
    List<Serializable> wiList = YardTestUtils.getYardInventoryFinder().findWiGkeysListForYardBins(inOwningBinGkeys, true);
    for (Serializable wiGkey : wiList) {
      WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().get(WorkInstruction.class, wiGkey);
      if (wi != null) {
        YardTestUtils.getUnitManager().purgeUnit(wi.getWiUfv().getUfvUnit());
      }
    }
    HibernateApi.getInstance().flush();
  }

  public static void purgeStackStatusEntities(Serializable inBinGkey) {

    // Deletes by query every StackStatus of the thread yard attached to this bin gkey, without
    // loading them one by one.
    Serializable thisYardGkey = ContextHelper.getThreadYardKey();
    assert thisYardGkey != null;

    /**
     * Remove all regular stack statuses.
     */
    DomainQuery dq = QueryUtils.createDomainQuery("StackStatus")
            .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, thisYardGkey))
            .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN, inBinGkey));

    Roastery.getHibernateApi().deleteByDomainQuery(dq);
  }

  public static void initializeStackStatus(AbstractBin inStack) {
    // Status characters are reset to the empty status with transfer type 'D', the value
    // initializeStackStatusForBlock also gives every stack of a transfer zone.
    StackStatus stackStatus = StackStatus.findOrCreateStackStatus(inStack, ContextHelper.getThreadYard());
    String newStatusChars = StackStatusUtils.getStatusCharsTransferType(StackStatusUtils.getEmptyStatusChars(), 'D');
    stackStatus.setStackstatusStatusChars(newStatusChars);
  }

  /**
   * Remove all stack statuses for the block provided and initialize the statuses to default values.  This routine is typically
   * used to remove any set values for a block and set the status to default values instead.
   *
   * @param inBlock the block from which statuses will be removed
   * @param inFirstRow start removing at this row
   * @param inLastRow  end removing at this row
   * @param inFirstCol start removing at this column
   * @param inLastCol  end removing at this column
   */
  public static void purgeStackStatusForRange(@NotNull StackBlock inBlock, long inFirstRow, long inLastRow, long inFirstCol, long inLastCol) {

    // Statuses are reset to the initial value here rather than deleted: each existing stack in the
    // inclusive rectangle goes through initializeStackStatus, and positions without a stack are
    // skipped. Rows 1 to 2 with columns 1 to 3 visit up to six stacks.
    for (long row = inFirstRow; row <= inLastRow; row++) {
      YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(inBlock, row);
      for (long col = inFirstCol; col <= inLastCol; col++) {
        YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, col);
        if (stack != null) {
          YardTestUtils.initializeStackStatus(stack);
        }
      }
    }
  }

  public static void purgeStackStatusForBlock(String inStackBlockName) {
    // Returns quietly when no block has that name.
    StackBlock block = StackBlock.findStackBlock(inStackBlockName);
    if (block == null) {
      return;
    }
    purgeStackStatusForBlock(block);
  }

  public static void purgeStackStatusForBlock(@NotNull StackBlock inBlock) {
    // Deletes statuses stack by stack, for every stack gkey owned by the block.
    for (Serializable binGkey : YardStack.findAllYardStacksOwnedByBlock(inBlock.getAbnGkey())) {
      purgeStackStatusEntities(binGkey);
    }
  }

  /**
   * Removes the stack statuses of the provided block; if the block is a transfer zone, its stack statuses are
   * initialized to default values instead.
   *
   * @param inBlock the block whose statuses will be reset
   */
  public static void initializeStackStatusForBlock(@NotNull StackBlock inBlock) {
    // A block that is not a transfer zone loses its statuses entirely; a transfer zone instead
    // gets one status per stack, set to the initial value.
    if (!inBlock.isTransferZoneBlock()) {
      purgeStackStatusForBlock(inBlock);
      // We are done here because the inBlock is not a transfer zone, no other statuses to set.
      return;
    }

    List<AbstractBin> results = inBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
    for (AbstractBin bin : results) {
      YardTestUtils.initializeStackStatus(bin);
    }
  }

  /**
   * Unlike the gkey overload, this matches statuses by bin name within the thread yard and deletes
   * them one at a time after loading.
   */
  public static void purgeStackStatusEntities(String inBinName) {

    Serializable thisYardGkey = ContextHelper.getThreadYardKey();
    assert thisYardGkey != null;

    /**
     * Remove all regular stack statuses.
     */
    DomainQuery dq = QueryUtils.createDomainQuery("StackStatus")
            .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN_NAME, inBinName))
            .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, thisYardGkey));

    List<StackStatus> stackStatusList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    for (StackStatus ss : stackStatusList) {
      Roastery.getHibernateApi().delete(ss);
    }
  }

  /**
   * Deletes every MoveKindAllowed row of the thread yard for this bin.
   */
  public static void purgeMoveKindAllowed(AbstractBin inBin) {
    Serializable yardGkey = ContextHelper.getThreadYardKey();
    assert yardGkey != null;
    DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed")
            .addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_BIN, inBin.getPrimaryKey()))
            .addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_YARD, yardGkey));
    HibernateApi hapi = HibernateApi.getInstance();
    List<MoveKindAllowed> entities = (List<MoveKindAllowed>) hapi.findEntitiesByDomainQuery(dq);
    for (MoveKindAllowed e : entities) {
      hapi.delete(e);
    }
  }


  public static void purgeMoveKindAllowedForRange(StackBlock inBlock,
                                                  long inFirstRow,
                                                  long inLastRow,
                                                  long inFirstCol,
                                                  long inLastCol) {
    // Stacks are selected by logical row and column range, bounds included, and cleared one at a
    // time.
    for (AbstractStack stack : inBlock.findStacksInLogicalArea(inFirstRow, inLastRow, inFirstCol, inLastCol)) {
      purgeMoveKindAllowed(stack);
    }
  }

  public static void purgeMoveKindAllowedForBlock(StackBlock inBlock) {
    // Covers the block's full row and column range.
    purgeMoveKindAllowedForRange(inBlock, inBlock.getMinRow(), inBlock.getMaxRow(), inBlock.getMinColumn(), inBlock.getMaxColumn());
  }

  /**
   * Deletes every WorkInstruction through an unfiltered query, whatever yard or unit it belongs
   * to, then flushes so later queries see none.
   */
  public static void purgeAllWorkInstructions() {
    LOGGER.info("purgeAllWorkInstructions()");

    //delete all work instructions
    DomainQuery wisDq = QueryUtils.createDomainQuery("WorkInstruction");
    HibernateApi.getInstance().deleteByDomainQuery(wisDq);
    HibernateApi.getInstance().flush();
  }

  public static List<StackStatus> findOrCreateStackStatus(@NotNull String inUpperLeftBinName, @NotNull String inLowerRightBinName) {

    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    List<StackStatus> resultList = new ArrayList<StackStatus>();

    // Find corner bins.  The calling code may wish to use the corners as anchors to create statuses.
    DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
            .addDqPredicate(thisYard.getYrdBinModel().isAncestorBinPredicate())
            .addDqPredicate(PredicateFactory.in(BinField.ABN_NAME, new String[]{inUpperLeftBinName, inLowerRightBinName}));
    // Only active stacks count, so an obsolete stack with the same name does not add an extra
    // match.
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    List<YardStack> cornerStacks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    if (cornerStacks != null && !cornerStacks.isEmpty()) {
      // Exactly two matches are required: passing the same name for both corners yields one match
      // and fails here, as do duplicate active names; no match at all fails in the else branch.
      if (cornerStacks.size() != 2) {
        throw BizFailure.createProgrammingFailure("Unexpected number of matching bins[" + inUpperLeftBinName + ", " + inLowerRightBinName + "] count = " + cornerStacks.size());
      }
      YardStack upperLeftStack = null;
      YardStack lowerRightStack = null;
      for (YardStack cornerStack : cornerStacks) {
        if (cornerStack.getAbnName().equals(inUpperLeftBinName)) {
          upperLeftStack = cornerStack;
        }
        else if (cornerStack.getAbnName().equals(inLowerRightBinName)) {
          lowerRightStack = cornerStack;
        }
      }
      // Each corner is assigned by exact name; the result stays empty if either one is not
      // matched.
      if (upperLeftStack != null && lowerRightStack != null) {
        resultList = YardTestUtils.findOrCreateStackStatus(upperLeftStack, lowerRightStack);
      }
    } else {
      throw BizFailure.createProgrammingFailure("No results found for bin names[" + inUpperLeftBinName + ", " + inLowerRightBinName + "]");
    }
    return resultList;
  }

  public static List<StackStatus> findOrCreateStackStatus(@NotNull YardStack inUpperLeftStack, @NotNull YardStack inLowerRightStack) {

    List<StackStatus> resultList = new ArrayList<StackStatus>();
    Geometry upperLeftPolygon = inUpperLeftStack.getAbnPolygon();
    Geometry lowerRightPolygon = inLowerRightStack.getAbnPolygon();
    if (upperLeftPolygon != null && lowerRightPolygon != null) {
      // The union of the two polygons is reduced to its bounding envelope, so every stack inside
      // the rectangle spanned by the corners is covered. The list stays empty if either corner has
      // no polygon.
      Geometry totalGeometry = upperLeftPolygon.union(lowerRightPolygon);
      resultList = YardTestUtils.findOrCreateStackStatus(totalGeometry.getEnvelope());
    }
    return resultList;
  }

  public static List<StackStatus> findOrCreateStackStatus(@NotNull Geometry inTotalGeometry) {
    List<StackStatus> resultList = new ArrayList<StackStatus>();
    // Shrinks the area by 5 units on every side, so stacks that only touch its border, such as
    // neighbours of the corner stacks, do not intersect it.
    Geometry insetGeometry = inTotalGeometry.buffer(-5L);

    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;

    DomainQuery binQuery = thisYard.getYrdBinModel().getIntersectingBinsPolygonDQ(insetGeometry,
                                                                                  BinContext.findBinContext("STOWAGE_CONTAINERS"), true);

    // The intersecting-bins query is narrowed to YardStack entities, so the bins returned are
    // stacks.
    binQuery.setQueryEntityName("YardStack");
    List<AbstractBin> results = Roastery.getHibernateApi().findEntitiesByDomainQuery(binQuery);

    // An area that matches no stack is treated as a programming failure rather than returning an
    // empty list.
    if (results != null && !results.isEmpty()) {
      for (AbstractBin result : results) {
        StackStatus status = YardTestUtils.findOrCreateStackStatus(result);
        if (status != null) {
          resultList.add(status);
        }
      }
    } else {
      throw BizFailure.createProgrammingFailure("No results found within polygon[" + insetGeometry + "]");
    }

    return resultList;
  }

  /**
   * Supplies the thread yard to StackStatus.findOrCreateStackStatus.
   */
  public static StackStatus findOrCreateStackStatus(@NotNull AbstractBin inBin) {
    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    return StackStatus.findOrCreateStackStatus(inBin, thisYard);
  }

  /**
   * Create stack statuses for the block provided and set the statuses to the requested values.
   *
   * @param inBlock                the block in which statuses will be created
   * @param inFirstRow             start creating at this row
   * @param inLastRow              end creating at this row
   * @param inFirstCol             start creating at this column
   * @param inLastCol              end creating at this column
   * @param inStackStatusString    the status to apply to the result of the creation
   */
  @SuppressWarnings({"ConstantConditions"})
  public static void findOrCreateStackStatusForRange(@NotNull StackBlock inBlock, long inFirstRow, long inLastRow, long inFirstCol, long inLastCol,
                                                     String inStackStatusString) {
    // Corners are the stack at (first row, first column) and at (last row, last column); every
    // stack in their spatial rectangle then gets the same status string.
    YardSection lowSection = YardSection.findYardSectionFromBlockAndRowIndex(inBlock, inFirstRow);
    YardStack lowLeftStack = YardStack.findYardStackFromSectionAndColumnIndex(lowSection, inFirstCol);

    YardSection highSection = YardSection.findYardSectionFromBlockAndRowIndex(inBlock, inLastRow);
    YardStack highRightStack = YardStack.findYardStackFromSectionAndColumnIndex(highSection, inLastCol);
    List<StackStatus> stackStatuses = YardTestUtils.findOrCreateStackStatus(lowLeftStack, highRightStack);
    if (stackStatuses != null) {
      for (StackStatus stkStatus : stackStatuses) {
        stkStatus.setStackstatusStatusChars(inStackStatusString);
      }
    }
  }

  public static void findOrCreateHeightLimitStackStatusForRange(@NotNull StackBlock inBlock, long inFirstRow, long inLastRow,
                                                                long inFirstCol, long inLastCol, long inHeightLimit) {
    YardSection lowSection = YardSection.findYardSectionFromBlockAndRowIndex(inBlock, inFirstRow);
    YardStack lowLeftStack = YardStack.findYardStackFromSectionAndColumnIndex(lowSection, inFirstCol);

    YardSection highSection = YardSection.findYardSectionFromBlockAndRowIndex(inBlock, inLastRow);
    YardStack highRightStack = YardStack.findYardStackFromSectionAndColumnIndex(highSection, inLastCol);
    List<StackStatus> stackStatuses = YardTestUtils.findOrCreateStackStatus(lowLeftStack, highRightStack);
    if (stackStatuses != null) {
      for (StackStatus stkStatus : stackStatuses) {
        String stackStatusString = stkStatus.getStackstatusStatusChars();
        // A missing status string is replaced by twelve NUL characters before editing. Only
        // position 1 changes, to the first character of the limit in decimal: a limit of 4 writes
        // '4', and all other characters are kept.
        char[] chars = stackStatusString != null ? stackStatusString.toCharArray() : (new char[12]);
        chars[1] = Long.toString(inHeightLimit).charAt(0);
        stackStatusString = new String(chars);
        stkStatus.setStackstatusStatusChars(stackStatusString);
      }
    }
  }

  /**
   * Returns the first MoveKindAllowed of this bin in the thread yard, or saves a new one holding
   * yard, bin, bin name and a per-yard key from XpsPkeyGenerator; a null query result is treated
   * as an empty list.
   */
  @Deprecated
  public static MoveKindAllowed findOrCreateMoveKindAllowed(AbstractBin inBin) {
    Yard thisYard = ContextHelper.getThreadYard();
    assert thisYard != null;
    DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
    dq.addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_YARD, thisYard.getYrdGkey()));
    dq.addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_BIN, inBin.getPrimaryKey()));
    List<MoveKindAllowed> moveKindAllowedList = (List<MoveKindAllowed>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    List<MoveKindAllowed> emptyList = Collections.emptyList();
    moveKindAllowedList = (moveKindAllowedList == null ? emptyList : moveKindAllowedList);
    MoveKindAllowed moveKindAllowed = (moveKindAllowedList.isEmpty() ? null : moveKindAllowedList.get(0));
    if (moveKindAllowedList.isEmpty()) {
      moveKindAllowed = new MoveKindAllowed();
      moveKindAllowed.setMovekindallowedYard(thisYard);
      moveKindAllowed.setMovekindallowedBinName(inBin.getAbnName());
      moveKindAllowed.setMovekindallowedBin(inBin);
      moveKindAllowed.setMovekindallowedPkey(XpsPkeyGenerator.generate(81, "MoveKindAllowed",
                                                                       ArgoField.MOVEKINDALLOWED_PKEY,
                                                                       ArgoField.MOVEKINDALLOWED_YARD, thisYard.getYrdGkey()));
      Roastery.getHibernateApi().save(moveKindAllowed);
    }
    return moveKindAllowed;
  }

  public static int createOrUpdateMoveKindsAllowed(AbstractBin inBlockOrStack,
                                                   WiMoveKindEnum[] inMoveKindsAllowed) {
    int countAffected = 0;
    // All requested kinds are encoded into one string, which is written to each affected record.
    String moveKindsAllowed = StackStatusUtils.getMoveKindAllowedString(inMoveKindsAllowed);
    // bin level 4 is a stack, bin level 2 is a block
    if (inBlockOrStack.getBinLevel() == 4L) {
      MoveKindAllowed moveKindAllowed = YardTestUtils.findOrCreateMoveKindAllowed(inBlockOrStack);
      moveKindAllowed.setMovekindallowedMoveKinds(moveKindsAllowed);
      countAffected++;
    } else if (inBlockOrStack.getBinLevel() == 2L) {
      // For a block every stack descendant gets its own record, so a block with 10 stacks returns
      // 10; any level other than 2 or 4 fails.
      for (AbstractBin bin : inBlockOrStack.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"))) {
        MoveKindAllowed moveKindAllowed = YardTestUtils.findOrCreateMoveKindAllowed(bin);
        moveKindAllowed.setMovekindallowedMoveKinds(moveKindsAllowed);
        countAffected++;
      }
    } else {
      throw BizFailure.createProgrammingFailure("Unsupported bin level " + inBlockOrStack.getBinLevel() + ", " + inBlockOrStack.getAbnName());
    }
    return countAffected;
  }

  /**
   * Create stack statuses for the block provided and set the statuses to the requested values.
   * @see #findOrCreateStackStatusForRange
   *
   * @param inBlock                the block in which statuses will be created
   * @param inStackStatusString    the status to apply to the result of the creation
   * @return the statuses now on the block
   */
  @SuppressWarnings({"ConstantConditions"})
  public static List<StackStatus> findOrCreateStackStatusForWholeBlock(@NotNull StackBlock inBlock,
                                                                       String inStackStatusString) {

    List<StackStatus> stackStatuses = new ArrayList<StackStatus>();
    // Finds or creates a status for every stack of the block and overwrites each with
    // inStackStatusString; the returned list holds one status per stack.
    for (AbstractBin bin : inBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"))) {
      StackStatus stackStatus = findOrCreateStackStatus(bin);
      stackStatuses.add(stackStatus);
    }
    if (stackStatuses != null) {
      for (StackStatus stkStatus : stackStatuses) {
        stkStatus.setStackstatusStatusChars(inStackStatusString);
      }
    }
    return stackStatuses;
  }

  /**
   * Creates the test data needed to test yard
   *
   * @param inYardCode     long format yard code
   * @param inYardFileName precompiled yard model file name
   * @return YardTestScope with important identifiers for the test data set
   * @throws BizViolation if errors occur
   */
  public static YardTestScope initYardTestScopeWithYardModel(@NotNull final String inYardCode,
                                                             @NotNull final String inYardFileName) throws BizViolation {

    // Operator, complex, facility and yard come first; the yard gkey they yield scopes the system
    // context used below.
    final YardTestScope yts = initYardTestScope(inYardCode);

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());

    {
      /**
       * Check for existence of Yard Model.
       */
      PersistenceTemplate pt = new PersistenceTemplate(userContext);
      // A separate transaction reads the yard's bin model; its value is read back through
      // pt.getResult() once the transaction is done.
      MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yts.getYrdGkey());
          setResult(yard.getYrdBinModel());
        }
      });

      YardTestUtils.throwIfAnyViolation(msg);

      // If the Yard Bin Model is not null, we will assume that all the other required data is present.
      // Since all the necessary data is present, we can return the YardTestScope.
      if (pt.getResult() != null) {
        return yts;
      }
    }

    // Retrieve the binary file for the Yard Bin Model.
    final byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(inYardFileName);
    final YardModelReader yardModelReader = new YardModelReader();
    // The reader builds or updates the bin model from the compiled bytes with its own fresh
    // message collector and returns the model gkey used in the next transaction.
    final Serializable yrdMdlGkey = yardModelReader.updateOrCreateYardModelFromBinaryFile(
            userContext, compiledYardFile, yts.getYrdGkey(), MessageCollectorFactory.createMessageCollector());

    // Use a Persistence Transaction to update the Yard with the Yard Bin Model.  Also add the Compiled Yard File.
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    // In one transaction the yard is linked to the new model, keeps the compiled bytes and is
    // marked READY for import.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yts.getYrdGkey());
        yard.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdMdlGkey);
        yard.setFieldValue(ArgoField.YRD_COMPILED_YARD, compiledYardFile);
        yard.setYrdXpsImportState(XpsImportStateEnum.READY);
      }
    });

    YardTestUtils.throwIfAnyViolation(msg);

    // Reference data is set up only on this path; the early return above skips it when a model
    // already exists.
    setUpReferenceData(yts);

    return yts;
  }

  public static void initBerthModel(@NotNull String inBerthTextFile) {
    // Requires a thread yard with a bin model; the berth file is read from disk and applied to
    // that model.
    Yard yard = ContextHelper.getThreadYard();
    assert(yard != null && yard.getYrdBinModel() != null);
    YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());

    final byte[] berthTextFileBytes = ArgoUtils.loadBinaryFileFromDisk(inBerthTextFile);
    final BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(berthTextFileBytes);
    berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel, true);
  }

  /**
   * Creates the test data needed to test yard
   *
   * @param inYardCode yard code to be used for yard and associated objects
   * @return YardTestScope with important identifiers for the test data set
   * @throws BizViolation if anything goes amiss
   */
  @SuppressWarnings("ThrowFromFinallyBlock")
  public static YardTestScope initYardTestScope(String inYardCode) throws BizViolation {

    // The scope object is filled from inside the transaction callbacks, which is why it is held in
    // a final local.
    final YardTestScope yts = new YardTestScope();

    PersistenceTemplate pt = new PersistenceTemplate(YardTestUtils.getGlobalUserContext());
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // With Hibernate flush mode COMMIT, pending changes are not flushed before each
        // find-or-create query but when the transaction commits.
        HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);

        // The yard code serves as both id and name for the operator and the complex.
        Operator yardOpr = Operator.findOrCreateOperator(inYardCode, inYardCode);
        Complex yardCpx = Complex.findOrCreateComplex(inYardCode, inYardCode, yardOpr, "CST6CDT");

        yts.setOprGkey(yardOpr.getOprGkey());
        yts.setCpxGkey(yardCpx.getCpxGkey());
      }
    });

    // Violations from the first transaction stop here, before a context is built from a complex
    // gkey that may not have been saved.
    YardTestUtils.throwIfAnyViolation(msg);

    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    // The second transaction runs under a system context scoped to the new complex, and the
    // facility and yard are created beneath it.
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, yts.getCpxGkey(), Roastery.getBeanFactory());

    pt = new PersistenceTemplate(userContext);
    msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Complex cpx = (Complex) Roastery.getHibernateApi().load(Complex.class, yts.getCpxGkey());
        IEntitySetManager esm = (IEntitySetManager) Roastery.getBean("entitySetManager");
        esm.ensureEntitySetsForOperator(ContextHelper.getThreadOperator(), true);

        HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);

        // The facility is tied to the default routing point, found or created inside this
        // transaction.
        Facility yardFcy = Facility.findOrCreateFacility(inYardCode, inYardCode, cpx, YardTestUtils.getDefaultRoutingPoint());
        Yard yard = Yard.findOrCreateYard(inYardCode, inYardCode, yardFcy);

        yts.setFcyGkey(yardFcy.getFcyGkey());
        yts.setYrdGkey(yard.getYrdGkey());
      }
    });

    YardTestUtils.throwIfAnyViolation(msg);

    return yts;
  }


  /**
   * Set up the default reference data entities needed to test yard
   *
   * @param inTestScope the YardTestScope for the Yard being tested
   * @throws BizViolation if anything goes amiss
   */
  public static void setUpReferenceData(YardTestScope inTestScope) throws BizViolation {

    // Entity sets and equipment type reference data are created in a complex-scoped transaction;
    // upper-level modules are initialized only after it finishes without violations.
    final IEntitySetManager esm = (IEntitySetManager) Roastery.getBean("entitySetManager");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, inTestScope.getCpxGkey(), Roastery.getBeanFactory());
    PersistenceTemplate pt = new PersistenceTemplate(userContext);
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        esm.ensureEntitySetsForOperator(ContextHelper.getThreadOperator(), true);
        /**
         * Ensure base reference data is available.
         */
        EquipType.createReferenceDataForTests();
      }
    });

    YardTestUtils.throwIfAnyViolation(msg);
    esm.initializeUpperLevelModules();
  }

  public static void purgeAllTZAssociations(Serializable inStowBlockGkey) {
    HibernateApi ha = Roastery.getHibernateApi();
    // Deletes each transfer zone association whose stowage bin has the given gkey.
    List<TransferZoneAssociation> associations = TransferZoneAssociation.findAllTZAssociationsForStowageBin(inStowBlockGkey);
    for (TransferZoneAssociation association : associations) {
      ha.delete(association);
    }
  }

  /**
   * Removes YardBinPaths, GraphPaths, GraphVertices and BerthMarkers from the DB
   *
   * @param inYardModel yard model to purge
   */
  public static void purgeYardPathModel(YardBinModel inYardModel) {
    // Bin paths and graph paths are removed before the graph vertices they reference, berth
    // markers last; the flush writes all deletions before the layout helpers rebuild the graph.
    purgeYardBinPaths(inYardModel);
    purgeGraphPaths(inYardModel);
    purgeGraphVertices(inYardModel);
    purgeBerthMarkers(inYardModel);

    HibernateApi.getInstance().flush();
  }

  public static void purgeYardBinPaths(YardBinModel inYardModel) {
    HibernateApi ha = Roastery.getHibernateApi();
    List<YardBinPath> pathList = YardBinPath.findBinPathsForModel(inYardModel);
    for (YardBinPath path : pathList) {
      ha.delete(path, true);
    }
  }

  public static void purgeGraphPaths(YardBinModel inYardModel) {
    HibernateApi ha = Roastery.getHibernateApi();
    // Graph paths are selected through the owning bin of their graph, which covers every graph
    // owned by this model, not only PRIMARY.
    DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
            .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRE_GRAPH_OWNING_BIN, inYardModel.getAbnGkey()));
    List<GraphPath> existingPaths = ha.findEntitiesByDomainQuery(dq);
    for (GraphPath path : existingPaths) {
      ha.delete(path, true);
    }
  }

  public static void purgeGraphVertices(YardBinModel inYardModel) {
    HibernateApi ha = Roastery.getHibernateApi();
    DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
            .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inYardModel.getAbnGkey()));
    List<GraphVertex> vertices = ha.findEntitiesByDomainQuery(dq);
    for (GraphVertex vertex : vertices) {
      ha.delete(vertex, true);
    }
  }

  public static void purgeBerthMarkers(YardBinModel inYardModel) {
    HibernateApi ha = Roastery.getHibernateApi();
    // Berth markers are matched by their model field against the yard model gkey.
    DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker")
            .addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardModel.getAbnGkey()));
    List<BerthMarker> markers = ha.findEntitiesByDomainQuery(dq);
    for (BerthMarker marker : markers) {
      ha.delete(marker, true);
    }
  }

  @Nullable
  public static YardStack findOneRackTpInTzBlock(String inTzBlockCode) {
    // The transfer zone block is asserted to exist; returns the first stack reporting isRack, in
    // the order findDescendantsOfBinType yields them, or null when none does.
    StackBlock tzBlock = StackBlock.findStackBlock(inTzBlockCode);
    assert tzBlock != null;
    List<AbstractBin> stacks = tzBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));

    for (AbstractBin bin : stacks) {
      YardStack tpStack = YardStack.downcast(bin);
      if (tpStack.isRack()) {
        return tpStack;
      }
    }
    return null;
  }

  /**
   * Lays out blocks without moving any AHT; the Runnable runs after the path matrix is rebuilt.
   */
  public static void layoutYardNoAhtRepositioning(final Runnable inRunAfterLayout) throws BizViolation {
    layoutYardPositionAhtsIfNeeded(false, inRunAfterLayout);
  }

  public static void layoutYardWithXray(final Runnable inRunAfterLayout) throws BizViolation {
    // The x-ray block is laid out inside the after-layout callback because layoutBlocks first
    // purges the path model, which would delete x-ray vertices and paths built earlier; the
    // caller's Runnable runs after it.
    layoutYardPositionAhtsIfNeeded(false, () -> {
      layoutXrayBlock();
      if (inRunAfterLayout != null) {
        inRunAfterLayout.run();
      }
    });
  }

  public static void layoutYardWithBollards(Runnable inRunAfterLayout) throws BizViolation {
    // Positions AHTs by default.
    layoutYardWithBollards(true, inRunAfterLayout);
  }

  public static void layoutYardWithBollards(boolean inNeedPositionAHTs, Runnable inRunAfterLayout) throws BizViolation {
    // After the block layout: create the test berth, add bollards along every active berth of the
    // thread yard, join bollards to each other and to their nearest waterside vertex, and link QC
    // blocks through a quay centre vertex. Then path spaces and the PRIMARY matrix are regenerated
    // before the caller's Runnable.
    layoutYardPositionAhtsIfNeeded(inNeedPositionAHTs, () -> {
      createBerth();

      List<GraphVertex> wsVertices = getWatersideTzVertices();
      List<BerthMarker> defaultBollards = YardTestUtils.createDefaultBollards();
      YardTestUtils.updateGraphForBollardsAndVertices(defaultBollards, wsVertices);

      Point quayCenterPoint = YardTestUtils.calculateQuayCenterPoint(defaultBollards);
      YardTestUtils.setupVerticesAndBinPaths(wsVertices, quayCenterPoint);

      // Flushed so the new vertices and paths are written before the manager generates path spaces
      // from them.
      HibernateApi.getInstance().flush();

      IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
      YardBinModel model = getYardBinModel();
      manager.generateYardPathSpaces(model);

      IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
      // The PRIMARY matrix is dropped and then requested again, in that order, after the graph has
      // changed.
      graphPathMatrixManager.dropGraph(model, "PRIMARY");
      graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");

      if (inRunAfterLayout != null) {
        inRunAfterLayout.run();
      }
      HibernateApi.getInstance().flush();
    });
  }

  public static void layoutYardWithParallelBuffers(Runnable inRunAfterLayout) throws BizViolation {
    // Twenty-five buffers by default, under the default block name.
    int ourStandardNumberOfParallelBuffersForTests = 25;

    layoutYardWithParallelBuffers(YardTestUtils.PARALLEL_BUFFER_BLOCK_NAME, ourStandardNumberOfParallelBuffersForTests, inRunAfterLayout);
  }

  public static void layoutYardWithParallelBuffers(int inNumOfPBs, Runnable inRunAfterLayout) throws BizViolation {
    layoutYardWithParallelBuffers(YardTestUtils.PARALLEL_BUFFER_BLOCK_NAME, inNumOfPBs, inRunAfterLayout);
  }

  public static void layoutYardWithParallelBuffers(String inPbBlockName, int inNumOfPBs, Runnable inRunAfterLayout) throws BizViolation {
    // Runs the full layout with AHT positioning and adds the buffers block in the callback; a
    // BizViolation from that step is only logged, so the layout call still completes.
    layoutYard(() -> {
      try {
        addPbBlockToYard(inPbBlockName, inNumOfPBs, inRunAfterLayout);
      } catch (BizViolation bv) {
        LOGGER.error("Caught exception in addPbBlockToYard " + bv.getLocalizedMessage());
      }
    });
  }

  private static void updateGraphForBollardsAndVertices(List<BerthMarker> inBollards, List<GraphVertex> inVertices) {
    // Each bollard gets a vertex at the right edge and vertical middle of its location's envelope,
    // which for a point location is the point itself; the vertex is named after the bollard and
    // set as both its ingress and egress vertex.
    Graph graph = getGraph();

    GraphVertex prevVertex = null;
    for (BerthMarker bollard : inBollards) {
      Envelope tzEnvelope = bollard.getBhmLocation().getEnvelopeInternal();
      com.vividsolutions.jts.geom.Coordinate coordinate =
              new com.vividsolutions.jts.geom.Coordinate(tzEnvelope.getMaxX(), tzEnvelope.getMinY() + (tzEnvelope.getMaxY() - tzEnvelope.getMinY()) / 2);
      Point point = new GeometryFactory().createPoint(coordinate);

      GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, bollard.getBhmName(), point);
      bollard.updateBhmEgressVertex(vertex);
      bollard.updateBhmIngressVertex(vertex);

      // Consecutive bollards, in list order, are chained by zero-cost paths in both directions.
      if (prevVertex != null) {
        GraphPath.updateOrCreateGraphPath(graph, prevVertex, vertex, 0L, null);
        GraphPath.updateOrCreateGraphPath(graph, vertex, prevVertex, 0L, null);
      }

      // Each bollard is also joined both ways to its nearest vertex in inVertices, unless that
      // list is empty.
      GraphVertex closestWsVertex = YardTestUtils.findClosestVertexInList(vertex, inVertices);
      if (closestWsVertex != null) {
        GraphPath.updateOrCreateGraphPath(graph, closestWsVertex, vertex, 0L, null);
        GraphPath.updateOrCreateGraphPath(graph, vertex, closestWsVertex, 0L, null);
      }
      prevVertex = vertex;
    }

    HibernateApi.getInstance().flush();
  }

  private static void updateGraphForTwoSetsOfVertices(@NotNull List<GraphVertex> inVertices1, @NotNull List<GraphVertex> inVertices2) {
    Graph graph = getGraph();

    // Every vertex of the first list is joined both ways by zero-cost paths to its nearest vertex
    // in the second list; second-list vertices nearest to none stay unlinked.
    for (GraphVertex vertex : inVertices1) {
      GraphVertex closestWsVertex = findClosestVertexInList(vertex, inVertices2);
      if (closestWsVertex != null) {
        GraphPath.updateOrCreateGraphPath(graph, closestWsVertex, vertex, 0L, null);
        GraphPath.updateOrCreateGraphPath(graph, vertex, closestWsVertex, 0L, null);
      }
    }

    HibernateApi.getInstance().flush();
  }

  /**
   * returns graph vertex from the list that is closest to in the input vertex
   * as measured by Euclidean distance; result is null if the list is empty
   */
  @Nullable
  public static GraphVertex findClosestVertexInList(@NotNull GraphVertex inFromVertex, @NotNull List<GraphVertex> inToVertices) {
    GraphVertex bestVertex = null;
    // Starts at Double.MAX_VALUE so the first vertex always becomes the best; the strict
    // comparison keeps the earliest of equally distant vertices.
    double bestDistance = Double.MAX_VALUE;

    for (GraphVertex toVertex : inToVertices) {
      double currentDistance = new DistanceOp(inFromVertex.getGrvLocation(), toVertex.getGrvLocation()).distance();

      if (currentDistance < bestDistance) {
        bestVertex = toVertex;
        bestDistance = currentDistance;
      }
    }
    return bestVertex;
  }

  private static void setupVerticesAndBinPaths(List<GraphVertex> inVertices, Point inQuayCenterPoint) {
    // Without bollards there is no quay centre, and QC blocks stay unlinked with only a warning
    // logged.
    if (inQuayCenterPoint != null) {
      Graph graph = getGraph();

      // A vertex named QCTR is placed at the quay centre and matched to its nearest vertex in
      // inVertices.
      GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, "QCTR", inQuayCenterPoint);
      GraphVertex vertex1 = YardTestUtils.findClosestVertexInList(vertex, inVertices);

      List<StackBlock> qcBlocks = YardTestUtils.findQcRelatedBlocks();
      // Each QC-related block gets a low-end vertex linked both ways to QCTR; the QCTR link to the
      // nearest vertex is written again for each block through updateOrCreateGraphPath, and
      // skipped when there is no nearest vertex.
      for (StackBlock block : qcBlocks) {
        YardTestUtils.setUpVerticesAndBinPaths(block, vertex, false);
        YardTestUtils.setUpTwoWayPath(vertex, vertex1, null);
      }
    } else {
      LOGGER.warn("Could not calculate quay center point; will not link QC blocks to yard path model!");
    }
  }

  /**
   * Use this to add vertices and bin paths to blocks that are already placed in space; apart from the
   * optional link to a nearby vertex it doesn't set up any paths from and to the vertex
   * @param inTransferZone block for which to set up the vertex and paths
   * @param inNearByVertex if not null will connect vertex to this one
   * @param inVertexOnHighEnd flag to say if the new vertex should be on the high end of the block
   * @return new vertex
   */
  @Nullable
  public static GraphVertex setUpVerticesAndBinPaths(StackBlock inTransferZone, @Nullable GraphVertex inNearByVertex,
                                                     boolean inVertexOnHighEnd) {
    // setUpVertex returns null for a block without a polygon; the link below then does nothing and
    // the bin path is given a null vertex.
    GraphVertex vertex = YardTestUtils.setUpVertex(inTransferZone, inVertexOnHighEnd);
    if (inNearByVertex != null) {
      YardTestUtils.setUpTwoWayPath(inNearByVertex, vertex, null);
    }
    // Bin path index 0 uses the one vertex as both ingress and egress.
    YardBinPath binPath = YardBinPath.findOrCreateYardBinPath(inTransferZone, 0);
    binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex);
    binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex);

    return vertex;
  }

  /**
   * Sets up two-way path between two vertices with corresponding attributes
   */
  public static void setUpTwoWayPath(@Nullable GraphVertex inVertex1, @Nullable GraphVertex inVertex2,
                                     @Nullable Geometry inPathSpace) {
    // Does nothing unless both vertices exist; otherwise writes zero-cost paths both ways in the
    // PRIMARY graph, each with the optional path space.
    if (inVertex1 != null && inVertex2 != null) {
      Graph primaryGraph = getGraph();
      GraphPath.updateOrCreateGraphPath(primaryGraph, inVertex1, inVertex2, 0L, inPathSpace);
      GraphPath.updateOrCreateGraphPath(primaryGraph, inVertex2, inVertex1, 0L, inPathSpace);
    }
  }

  @NotNull
  public static TrackPlan setupTrackPlan(@NotNull Yard inYard, @NotNull String inTrackPlanName) {
    // Asserts that the yard has a bin model and that the thread yard's model resolves, then finds
    // or creates the named track plan under the yard's model.
    AbstractBin ybmBin = inYard.getYrdBinModel();
    Assert.assertNotNull(ybmBin);

    YardBinModel ybm = YardTestUtils.getYardBinModel();
    Assert.assertNotNull(ybm);

    TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybmBin, inTrackPlanName);
    Assert.assertNotNull(trackPlan);

    return trackPlan;
  }

  @NotNull
  public static YardOriginTransform setUpOriginTransform(@NotNull Yard inYard, @NotNull String inOriginTransformId,
                                                         double inOriginTransformX, double inOriginTransformY, double inRotationAngle,
                                                         @NotNull UserContext inUserContext) {
    AbstractBin ybmBin = inYard.getYrdBinModel();
    Assert.assertNotNull(ybmBin);

    Serializable ybmGkey = ybmBin.getAbnGkey();
    Assert.assertNotNull(ybmGkey);

    YardBinModel ybm = YardTestUtils.getYardBinModel();
    Assert.assertNotNull(ybm);

    // The transform is found or created by id, then all its fields are applied from one
    // FieldChanges; spatial coordinates are set to 0 here, unlike createOriginTransform, which
    // converts the XY point to longitude and latitude.
    YardOriginTransform yardOriginTransform = YardOriginTransform.findOrCreateOriginTransform(ybm, inOriginTransformId);

    Point xyPoint = new GeometryFactory().createPoint(new Coordinate(inOriginTransformX, inOriginTransformY));

    FieldChanges originTransformFcs = new FieldChanges();
    originTransformFcs.setFieldChange(YardField.XYSHIFT_BIN_MODEL, ybmGkey);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_ID, inOriginTransformId);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_DESCRIPTION, "desc");
    originTransformFcs.setFieldChange(YardField.XYSHIFT_X_COORD, inOriginTransformX);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_Y_COORD, inOriginTransformY);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, 0d);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, 0d);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, inRotationAngle);

    yardOriginTransform.applyFieldChanges(originTransformFcs);

    return yardOriginTransform;
  }

  @NotNull
  public static CraneTrack setupCraneTrack(@NotNull YardOriginTransform inYardOriginTransform,
                                    @NotNull TrackPlan inTrackPlan,
                                    @NotNull String inCraneTrackName,
                                    @NotNull UserContext inUserContext) {
    // Set up cranetrack
    try {
      // A BizViolation is logged and rethrown wrapped as BizFailure.
      CraneTrack craneTrack = CraneTrack.findOrCreateCraneTrack(inTrackPlan, inCraneTrackName, inYardOriginTransform);
      Assert.assertNotNull(craneTrack);
      return craneTrack;
    } catch (BizViolation inBizViolation) {
      LOGGER.error("CraneTrack could not be created: " + inBizViolation.getMessage());
      throw BizFailure.wrap(inBizViolation);
    }
  }

  /**
   * Active QC CHEs are queried without a yard predicate; the CheZone query then limits their zones
   * to the thread yard, and the zones' block names select stack blocks of the yard model. Returns
   * an empty list when there are no QCs or no zones.
   */
  private static List<StackBlock> findQcRelatedBlocks() {
    Yard yard = ContextHelper.getThreadYard();
    Long yrdGkey = yard.getYrdGkey();
    //Find QCs in the yard
    DomainQuery cheQuery = QueryUtils.createDomainQuery("Che")
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_KIND_ENUM, CheKindEnum.QC));
    cheQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    List<Che> qcs = (List<Che>) HibernateApi.getInstance().findEntitiesByDomainQuery(cheQuery);
    if (qcs != null && !qcs.isEmpty()) {
      List<Long> cheIds = new ArrayList<>();
      for (Che qc : qcs) {
        cheIds.add(qc.getCheId());
      }

      DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
              .addDqField(ArgoField.CHEZONE_SEL_BLOCK)
              .addDqPredicate(PredicateFactory.in(ArgoField.CHEZONE_CHE_ID, cheIds))
              .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, yrdGkey));
      QueryResult resultCheZones = HibernateApi.getInstance().findValuesByDomainQuery(dq);
      List<String> cheBlockNames = new LinkedList<>();

      //Find all TZ names related to QCs
      for (int i = 0; i < resultCheZones.getTotalResultCount(); i++) {
        // Rows are read by index up to the total result count, one block name per zone; duplicate
        // names are passed on as found.
        ValueHolder v = resultCheZones.getValueHolder(i);
        String blockName = (String) v.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK);
        cheBlockNames.add(blockName);
      }

      if (cheBlockNames.isEmpty()) {
        return new ArrayList<>();
      }

      YardBinModel model = YardBinModel.downcast(yard.getYrdBinModel());
      //Find all TZ blocks related to QCs
      Serializable[] blocks = StackBlock.findStackBlocksInYardModelWithNames(model, cheBlockNames, null);

      //Return list of blocks
      return hydrate(blocks, StackBlock.class);
    }

    return new ArrayList<>();
  }

  /**
   * Loads each gkey with get and keeps only entities found, so a missing key shortens the list
   * instead of adding a null.
   */
  private static <E> List<E> hydrate(Serializable[] inGkeys, Class<? extends E> inClass) {
    List<E> list = new ArrayList<>();
    for (Serializable e : inGkeys) {
      E entity = (E) HibernateApi.getInstance().get(inClass, e);
      if (entity != null) {
        list.add(entity);
      }
    }
    return list;
  }

  @NotNull
  private static List<BerthMarker> createDefaultBollards() {
    // Bollards sit at the berth's minimum x, every 1500 units of y from its minimum, stopping
    // before its maximum. The test berth (y 100 to 10100) gets seven, at y = 100, 1600, ..., 9100,
    // named 1, 16, 31, 46, 61, 76, 91.
    List<BerthMarker> bollards = new ArrayList<BerthMarker>(128);
    HibernateApi hibernateApi = HibernateApi.getInstance();

    Serializable threadYardKey = ContextHelper.getThreadYardKey();
    Assert.assertNotNull(threadYardKey);
    Iterable<Berth> berths = Berth.findAllActiveBerthsInOwningYards(Collections.singletonList(threadYardKey));
    for (Berth berth : berths) {

      // Berths without a polygon get no bollards.
      if (berth.getAbnPolygon() != null) {
        double berthMinX = berth.getAbnPolygon().getEnvelopeInternal().getMinX();
        double berthMinY = berth.getAbnPolygon().getEnvelopeInternal().getMinY();
        double berthMaxY = berth.getAbnPolygon().getEnvelopeInternal().getMaxY();

        for (double bollardY = berthMinY; bollardY < berthMaxY; bollardY += DISTANCE_BETWEEN_TEST_BOLLARDS) {
          BerthMarker bollard = YardTestUtils.createBollard(berth, berthMinX, bollardY);
          bollards.add(bollard);
        }
      }
    }
    // One flush writes all markers before their locations are used to build vertices.
    hibernateApi.flush();

    return bollards;
  }

  public static Berth createBerth() {
    // Default test berth: name C3, length 10000, width 2000, sequence 1.
    return createBerth(TEST_BERTH_NAME, TEST_SHIP_LENGTH_CM, TEST_SHIP_WIDTH_CM, 1);
  }

  @NotNull
  public static Berth createBerth(String inBerthName, long inLength, long inWidth, int inSequence) {
    // The complex's berth model is found or created, while the berth itself is found or created
    // under the thread yard's bin model.
    final Complex complex = ContextHelper.getThreadComplex();
    final BerthModel berthModel = BerthModel.findOrCreateBerthModel(complex);
    Assert.assertNotNull(String.format("For complex(%s) the berth model could not be created", berthModel));

    final double yBerthCoord = TEST_BERTH_START_LOCATION_CM;

    LOGGER.info("createBerth(" + inBerthName + ")");
    HibernateApi hibernateApi = HibernateApi.getInstance();

    Yard yard = ContextHelper.getThreadYard();
    Assert.assertNotNull(yard);
    final AbstractBin model = yard.getYrdBinModel();
    Assert.assertNotNull("The bin model that is associated with this Yard is null", model);
    YardBinModel yardBinModel = (YardBinModel) hibernateApi.downcast(model, YardBinModel.class);
    Assert.assertNotNull("Yard bin model is null", yardBinModel);

    Berth berth = Berth.findOrCreateBerth(yardBinModel, inBerthName);
    Assert.assertNotNull("Berth could not created.", berth);

    GeometryFactory gf = new GeometryFactory();
    // Corners run from (30000, 100) to (30000 + width, 100 + length), and the ring repeats its
    // first point because a JTS linear ring must be closed; the defaults give 30000 to 32000 in x
    // and 100 to 10100 in y.
    final Coordinate leftBottomPt  = new Coordinate(TEST_BERTH_X_COORDINATE, yBerthCoord);
    final Coordinate leftTopPt     = new Coordinate(TEST_BERTH_X_COORDINATE, yBerthCoord + inLength);
    final Coordinate rightTopPt    = new Coordinate(TEST_BERTH_X_COORDINATE + inWidth, yBerthCoord + inLength);
    final Coordinate rightBottomPt = new Coordinate(TEST_BERTH_X_COORDINATE + inWidth, yBerthCoord);

    final Geometry polygon = gf.createPolygon(
            gf.createLinearRing(new Coordinate[]{leftBottomPt, leftTopPt, rightTopPt, rightBottomPt, leftBottomPt}),
            null);
    Assert.assertNotNull("Polygon could not be created.", polygon);

    berth.updateBinPolygon(polygon);
    // Polygon, sequence and a facing direction of 90 degrees are set on every call, so an existing
    // berth of this name is reshaped as well.
    berth.setFieldValue(YardField.BTH1_D_SEQUENCE, inSequence);
    berth.setFieldValue(YardField.BTH_FACING_DIRECTION_DEG, 90d);

    // Flushed so later queries for active berths, such as the one in createDefaultBollards, see
    // the polygon.
    hibernateApi.saveOrUpdate(berth);

    hibernateApi.flush();

    return berth;
  }

  public static List<GraphVertex> createVerticesForParallelBuffers(StackBlock inParallelBuffersBlock) {
    List<GraphVertex> pbVertices = new ArrayList<>();

    Graph graph = getGraph();

    GraphVertex prevVertex = null;
    List<YardSection> parallelBuffers =
            YardSection.findAllYardSectionsFromBlockGkey(inParallelBuffersBlock.getPrimaryKey());
    // For each section of the block, in the order returned, a vertex named V plus the section name
    // is placed at its right edge and vertical middle. Neighbours are chained both ways at zero
    // cost, and bin path index 0 of the section uses the vertex for ingress and egress; vertices
    // are returned in section order.
    for (YardSection parallelBuffer : parallelBuffers) {
      Envelope pbEnvelope = parallelBuffer.getAbnPolygon().getEnvelopeInternal();
      Coordinate coordinate = new com.vividsolutions.jts.geom.Coordinate(
              pbEnvelope.getMaxX(), pbEnvelope.getMinY() + (pbEnvelope.getMaxY() - pbEnvelope.getMinY()) / 2.0);
      Point coordPoint = new GeometryFactory().createPoint(coordinate);

      GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, "V" + parallelBuffer.getAbnName(), coordPoint);
      if (prevVertex != null) {
        GraphPath.updateOrCreateGraphPath(graph, prevVertex, vertex, 0L, null);
        GraphPath.updateOrCreateGraphPath(graph, vertex, prevVertex, 0L, null);
      }
      YardBinPath binPath = YardBinPath.findOrCreateYardBinPath(parallelBuffer, 0);
      binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex);
      binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex);

      pbVertices.add(vertex);
      prevVertex = vertex;
    }

    HibernateApi.getInstance().flush();

    return pbVertices;
  }

  @NotNull
  private static StackBlock createAndLayoutParallelBuffersBlock(String inPbBlockName, int inNumOfPBs,
                                                                List<BerthMarker> inBollards) {
    Graph graph = YardTestUtils.getGraph();

    // Creates or reuses the buffers block starting at row 1 with inNumOfPBs rows.
    StackBlock parallelBuffersBlock = createParallelBuffersBlock(inPbBlockName, 1, inNumOfPBs);

    LOGGER.info("creating vertices...");
    //find right most point on the waterside
    List<GraphVertex> wsVertices = getWatersideTzVertices();
    double highestY = 0;
    double rightMostWsX = 0;
    // Finds the largest x among waterside vertices; it starts at 0, so with none the block is
    // anchored at x = 5.
    for (GraphVertex vertex : wsVertices) {
      final double currentX = ((Point) vertex.getGrvLocation()).getX();
      final double currentY = ((Point) vertex.getGrvLocation()).getY();
      if (currentX > rightMostWsX) {
        rightMostWsX = currentX;
      }
      if (currentY > highestY) {
        highestY = currentY;
      }
    }

    // position the block
    LOGGER.info("positioning the block...");
    IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
    // Anchors the block 5 units right of the rightmost waterside vertex, at y = 0.
    manager.moveBinAndDescendantsToAnchor(parallelBuffersBlock, rightMostWsX + 5, 0d);

    // Flushed so the moved section polygons are read back below.
    HibernateApi.getInstance().flush();

    LOGGER.info("creating graph paths between the buffers...");

    GraphVertex prevVertex = null;
    List<YardSection> parallelBuffers =
            YardSection.findAllYardSectionsFromBlockGkey(parallelBuffersBlock.getPrimaryKey());
    // Builds the same vertex chain and bin paths as createVerticesForParallelBuffers, right after
    // positioning.
    for (YardSection parallelBuffer : parallelBuffers) {
      Envelope pbEnvelope = parallelBuffer.getAbnPolygon().getEnvelopeInternal();
      Coordinate coordinate = new com.vividsolutions.jts.geom.Coordinate(
              pbEnvelope.getMaxX(), pbEnvelope.getMinY() + (pbEnvelope.getMaxY() - pbEnvelope.getMinY()) / 2.0);
      Point coordPoint = new GeometryFactory().createPoint(coordinate);

      GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, "V" + parallelBuffer.getAbnName(), coordPoint);
      if (prevVertex != null) {
        GraphPath.updateOrCreateGraphPath(graph, prevVertex, vertex, 0L, null);
        GraphPath.updateOrCreateGraphPath(graph, vertex, prevVertex, 0L, null);
      }
      YardBinPath binPath = YardBinPath.findOrCreateYardBinPath(parallelBuffer, 0);
      binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex);
      binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex);
      prevVertex = vertex;
    }

    HibernateApi.getInstance().flush();

    LOGGER.info("parallel buffers block created");

    return parallelBuffersBlock;
  }

  public static StackBlock createParallelBuffersBlock(int inStartRow, int inNumOfPBs) {
    return createParallelBuffersBlock(PARALLEL_BUFFER_BLOCK_NAME, inStartRow, inNumOfPBs);
  }

  public static StackBlock createParallelBuffersBlock(String inParallelBufferBlockName, int inStartRow, int inNumOfPBs) {
    StackBlock parallelBuffersBlock = StackBlock.findStackBlock(getYardBinModel(), inParallelBufferBlockName);
    if (parallelBuffersBlock != null) {
      // An existing block is always reused; its row range is only compared to choose between an
      // info and a warning. Start 1 with 25 buffers expects rows 1 to 25.
      if (parallelBuffersBlock.getMinRow() == inStartRow
              && parallelBuffersBlock.getMaxRow() == inStartRow + inNumOfPBs - 1) {
        LOGGER.info("skipping creation of parallel buffers block, will use existing " + parallelBuffersBlock
                    + " with buffers (" + parallelBuffersBlock.getMinRow() + "-" + parallelBuffersBlock.getMaxRow() + ")");
      }
      else {
        LOGGER.warn("CAREFUL: skipping creation of parallel buffers block, will use existing " + parallelBuffersBlock
                    + " with buffers (" + parallelBuffersBlock.getMinRow() + "-" + parallelBuffersBlock.getMaxRow()
                    + "), which does not match the requested (" + inStartRow + "-" + (inStartRow + inNumOfPBs - 1) + ")");
      }
    }
    else {
      LOGGER.info("creating parallel buffers block with " + inNumOfPBs + " buffers");

      parallelBuffersBlock = YardTestUtils.createPbBlock(inParallelBufferBlockName, inStartRow, inNumOfPBs);
    }
    return parallelBuffersBlock;
  }

  private static StackBlock createPbBlock(String inParallelBufferBlockName, int inStartRow, int inNumOfPBs) {
    // Begins with the straddle presets, then relabels the block, limits it to one tier and retypes
    // it as BUFFER_PARALLEL.
    FieldChanges blockFcs = getDefaultStraddleBlockFieldChanges();
    FieldChanges sectionFcs = getDefaultStraddleSectionFieldChanges();

    blockFcs.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R3.T1");
    blockFcs.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R3");
    // Single tier for parallel buffers
    blockFcs.setFieldChange(BinField.ABN_Z_INDEX_MAX, 1L);
    LOGGER.info("creating block...");

    StackBlock parallelBuffersBlock = YardTestUtils.findOrCreateStackBlock(inParallelBufferBlockName, blockFcs);
    Assert.assertNotNull(parallelBuffersBlock);
    parallelBuffersBlock.updateAyblkBlockType(YardBlockTypeEnum.BUFFER_PARALLEL);
    //rotate the parallel buffers 90 degrees
    parallelBuffersBlock.updateStkblkGeometryRotation(Math.toRadians(90d));
    //set rotation point to the spatial origin
    final com.vividsolutions.jts.geom.Coordinate inputc = new com.vividsolutions.jts.geom.Coordinate(0, 0);
    Point point = new GeometryFactory().createPoint(inputc);
    parallelBuffersBlock.updateStkblkGeometryRotationPoint(point);

    LOGGER.info("creating sections and stacks...");
    // Rows inStartRow to inStartRow + inNumOfPBs - 1 with one column, so each buffer is a section
    // holding one stack; start 1 with 25 buffers gives rows 1 to 25. Existing sections are kept
    // because the delete flag is false.
    createOrUpdateSectionsAndStacks(parallelBuffersBlock, inStartRow, inNumOfPBs + inStartRow - 1, 1, 1, sectionFcs, false);
    Assert.assertTrue(parallelBuffersBlock.descendantsOfBinTypeExist(BinType.findBinType("ABM_SECTION")));
    HibernateApi.getInstance().flush();
    return parallelBuffersBlock;
  }

  @NotNull
  private static Graph getGraph() {
    // Every graph helper here works on the graph named PRIMARY of the thread yard's model,
    // creating it when missing.
    return Graph.findOrCreateGraph(getYardBinModel(), "PRIMARY");
  }

  @Nullable
  private static GraphVertex setUpVertex(@NotNull StackBlock inBin, boolean inIsVertexOnHighEnd) {
    Geometry abnPolygon = inBin.getAbnPolygon();
    if (abnPolygon == null) {
      return null;
    }
    Envelope tzEnvelope = abnPolygon.getEnvelopeInternal();
    // The vertex sits 500 units right of the block's right edge for the high end, or 500 inside it
    // for the low end, at the vertical middle; a block spanning x 1000 to 4000 and y 0 to 2000
    // gets (4500, 1000) or (3500, 1000). Both ends use the name V plus the block name.
    Double pointX = inIsVertexOnHighEnd ? tzEnvelope.getMaxX() + YardTestUtils.FIVE_METERS : tzEnvelope.getMaxX() - YardTestUtils.FIVE_METERS;
    Double pointY = tzEnvelope.getMinY() + (tzEnvelope.getMaxY() - tzEnvelope.getMinY()) / 2.0;
    final com.vividsolutions.jts.geom.Coordinate coordinate = new com.vividsolutions.jts.geom.Coordinate(pointX, pointY);
    Point point = new GeometryFactory().createPoint(coordinate);

    GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(getGraph(), "V" + inBin.getAbnName(), point);
    return vertex;
  }

  public static BerthMarker createBollard(Berth inBerth, Double inBerthMinX, Double inBollardY) {
    // The name is the y coordinate divided by 100 and truncated, so y = 1600 gives 16.
    String bollardName = String.valueOf(inBollardY.longValue() / 100);
    LOGGER.info("createTestBollard " + bollardName);
    BerthMarker bollard = BerthMarker.findOrCreateBerthMarker(inBerth, bollardName, BerthMarkerTypeEnum.BOLLARD);
    Assert.assertNotNull("Marker is null", bollard);

    // An existing marker keeps its location; only a marker without one is placed at (inBerthMinX,
    // inBollardY).
    if (bollard.getBhmLocation() == null) {
      final Coordinate coordinate = new Coordinate(inBerthMinX, inBollardY);
      Assert.assertNotNull(coordinate);
      final Point point = new GeometryFactory().createPoint(coordinate);
      Assert.assertNotNull(point);
      bollard.updateBhmLocation(point);
    }

    HibernateApi.getInstance().saveOrUpdate(bollard);

    return bollard;
  }

  private static List<GraphVertex> getWatersideTzVertices() {
    List<GraphVertex> wsVertices = new ArrayList<>();
    // Gathers the ingress vertex of bin path index 0 of every transfer zone that is a waterside
    // zone or a cantilever transfer point, across all associations of the yard model; zones
    // without such a path or vertex are skipped.
    List<TransferZoneAssociation> tzas = TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(YardTestUtils.getYardBinModel());
    for (TransferZoneAssociation tza : tzas) {
      AbstractBin tzbin = tza.getTzaTransferZoneBin();
      if (YardTestUtils.getArgoYardUtils().isBlockWatersideTransferZone(tzbin) ||
              YardTestUtils.getArgoYardUtils().isStackCantileverTransferPoint(tzbin)) {
        YardBinPath yardBinPath = YardBinPath.findYardBinPath(tzbin, 0);
        if (yardBinPath != null && yardBinPath.getBphIngressVertex() != null) {
          wsVertices.add(yardBinPath.getBphIngressVertex());
        }
      }
    }
    return wsVertices;
  }

  private static Point calculateQuayCenterPoint(List<BerthMarker> inMarkers) {
    // The marker locations are unioned and the centroid taken, which for points is their mean; the
    // seven test bollards at x = 30000 give (30000, 4600). Returns null for an empty list.
    Geometry totalGeometry = null;
    for (BerthMarker marker : inMarkers) {
      if (totalGeometry == null) {
        totalGeometry = marker.getBhmLocation();
      } else {
        totalGeometry = totalGeometry.union(marker.getBhmLocation());
      }
    }
    return totalGeometry != null ? totalGeometry.getCentroid() : null;
  }


  @NotNull
  private static IArgoYardUtils getArgoYardUtils() {
    return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
  }

  public static void layoutYard(Runnable inRunAfterLayout) throws BizViolation {
    // Full layout with AHT repositioning.
    layoutYardPositionAhtsIfNeeded(true, inRunAfterLayout);
  }

  private static void layoutYardPositionAhtsIfNeeded(boolean inNeedPositionAhts, Runnable inRunAfterLayout) throws BizViolation {
    List<TransferZoneAssociation> tzas = TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(YardTestUtils.getYardBinModel());
    // Associations are grouped by stowage block name in a TreeMap, so blocks are laid out in name
    // order; each group maps NONE to the stowage block and each TZ location to its zone. A later
    // association at the same location replaces an earlier one, and stowage bins that are not
    // StackBlocks are ignored.
    Map<String, Map<TZBlockAssociationEnum, AbstractBin>> associationMapForWSTZs = new TreeMap<>();
    for (TransferZoneAssociation tza : tzas) {
      AbstractBin tzbin = tza.getTzaTransferZoneBin();
      AbstractBin stowageBin = tza.getTzaStowageBin();
      if (AbstractBin.isBinInstanceOf(stowageBin, StackBlock.class)) {
        Map<TZBlockAssociationEnum, AbstractBin> bins = associationMapForWSTZs.get(stowageBin.getAbnName());
        if (bins == null) {
          bins = new HashMap<>();
          bins.put(TZBlockAssociationEnum.NONE, stowageBin);
          bins.put(tza.getTzaLocation(), tzbin);
          associationMapForWSTZs.put(stowageBin.getAbnName(), bins);
        } else {
          bins.put(tza.getTzaLocation(), tzbin);
        }
      }
    }

    // Without repositioning the list stays empty, so updateItvLastKnownPos moves nothing.
    List<Che> ahts = new ArrayList<Che>();
    if (inNeedPositionAhts) {
      ahts = ArgoTestUtil.findAllAhtsInYard();
    }
    // Layout starts at offset (10, 10).
    layoutBlocks(associationMapForWSTZs, ahts, 10d, 10d, inRunAfterLayout);
  }

  public static void layoutBlocks(Map<String, Map<TZBlockAssociationEnum, AbstractBin>> inAssociatedBlockMap,
                                  List<Che> inItvs, Double inOffsetX, Double inOffsetY, Runnable inRunAfterLayout) throws BizViolation {
    YardBinModel model = getYardBinModel();
    // All bin paths, graph paths, vertices and berth markers of the model are deleted first, so
    // the graph is rebuilt from nothing on every layout.
    purgeYardPathModel(model);

    List<StackBlock> waterSideTransferZones = new ArrayList<>();
    IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
    double offsetY = inOffsetY;
    // Each stack block's high-end and low-end vertices are linked to the previous block's, forming
    // two chains across the laid-out blocks.
    GraphVertex prevHighEndVertex = null;
    GraphVertex prevLowEndVertex = null;
    for (Map.Entry<String, Map<TZBlockAssociationEnum, AbstractBin>> stringListEntry : inAssociatedBlockMap.entrySet()) {
      Map<TZBlockAssociationEnum, AbstractBin> blockMap = stringListEntry.getValue();

      double offsetX = inOffsetX;

      GraphVertex highEndTzVertex = null;
      GraphVertex bottomSideTzHighEndVertex = null;
      GraphVertex topSideTzHighEndVertex = null;
      GraphVertex lowEndTzVertex = null;
      GraphVertex bottomSideTzLowEndVertex = null;
      GraphVertex topSideTzLowEndVertex = null;

      AbstractBin bin = blockMap.get(TZBlockAssociationEnum.NONE);
      if (!isBlockTypeSupported(bin, YardBlockTypeEnum.ASC, YardBlockTypeEnum.TRANSTAINER)) {
        continue;
      }
      StackBlock stackBlock = StackBlock.downcast(bin);
      stackBlock.updateBlockAffiliationCodeChar('a');

      // Sizes come from the polygon envelopes and drive every anchor computed below.
      double stackBlockWidth = stackBlock.getAbnPolygon().getEnvelopeInternal().getWidth();
      double stackBlockHeight = stackBlock.getAbnPolygon().getEnvelopeInternal().getHeight();
      double colLowTzHeight = 0;
      double colHighTzHeight = 0;

      AbstractBin rowLowTz = blockMap.get(TZBlockAssociationEnum.ROWLOW);
      AbstractBin colLowTz = blockMap.get(TZBlockAssociationEnum.COLLOW);
      AbstractBin rowHighTz = blockMap.get(TZBlockAssociationEnum.ROWHIGH);
      AbstractBin colHighTz = blockMap.get(TZBlockAssociationEnum.COLHIGH);

      double stackBlockAnchorX = offsetX;
      double stackBlockAnchorY = offsetY;

      // A row-low transfer zone goes at the current offset and pushes the stack block right past
      // it plus a 500 unit gap; its low-end vertex joins the low chain.
      if (rowLowTz != null) {
        StackBlock block = StackBlock.downcast(rowLowTz);
        double width = block.getAbnPolygon().getEnvelopeInternal().getWidth();
        double height = block.getAbnPolygon().getEnvelopeInternal().getHeight();
        double anchorX = offsetX;
        double anchorY = offsetY;
        manager.moveBinAndDescendantsToAnchor(block, anchorX, anchorY);
        LOGGER.info("Laying out yard block[name=" + block.getAbnName() + " x=" + offsetX + " y=" + offsetY + " width=" + width + " height=" + height);
        lowEndTzVertex = setUpVerticesAndBinPaths(block, prevLowEndVertex, false);

        // With offset x 10 and a zone 1000 wide, the stack block starts at x = 1510.
        stackBlockAnchorX = offsetX + width + YardTestUtils.FIVE_METERS;

        if (getArgoYardUtils().isBlockWatersideTransferZone(block)) {
          LOGGER.warn("-- is waterside transfer zone, but only high row TZs can be used for initial ITV positions");
        }
        block.updateBlockAffiliationCodeChar('l');
      }
      // A col-low transfer zone sits below the stack block, right-aligned with it, and raises the
      // stack block by the zone's height with no gap; it gets vertices at both ends.
      if (colLowTz != null) {
        StackBlock block = StackBlock.downcast(colLowTz);
        double width = block.getAbnPolygon().getEnvelopeInternal().getWidth();
        double height = block.getAbnPolygon().getEnvelopeInternal().getHeight();
        double anchorX = stackBlockAnchorX + stackBlockWidth - width;
        double anchorY = stackBlockAnchorY;
        manager.moveBinAndDescendantsToAnchor(block, anchorX, anchorY);
        LOGGER.info("Laying out yard block[name=" + block.getAbnName() + " x=" + anchorX + " y=" + anchorY + " width=" + width + " height=" + height);
        bottomSideTzHighEndVertex = setUpVerticesAndBinPaths(block, null, true);
        bottomSideTzLowEndVertex = setUpVerticesAndBinPaths(block, null, false);
        colLowTzHeight = height;
        stackBlockAnchorY = offsetY + colLowTzHeight;
        if (getArgoYardUtils().isBlockWatersideTransferZone(block)) {
          LOGGER.warn("-- is waterside transfer zone, but only high row TZs can be used for initial ITV positions");
        }
        block.updateBlockAffiliationCodeChar('c');
      }

      // The stack block is moved only after the low-side zones, once its anchor accounts for them.
      manager.moveBinAndDescendantsToAnchor(stackBlock, stackBlockAnchorX, stackBlockAnchorY);
      LOGGER.info("Laying out yard block[name=" + stackBlock.getAbnName() + " x=" + stackBlockAnchorX + " y=" + stackBlockAnchorY + " width=" + stackBlockWidth + " height=" + stackBlockHeight);

      // A row-high transfer zone sits 500 units right of the stack block at the same y; its
      // high-end vertex joins the high chain. Only waterside zones in this position are collected
      // for ITV placement.
      if (rowHighTz != null) {
        StackBlock block = StackBlock.downcast(rowHighTz);
        double width = block.getAbnPolygon().getEnvelopeInternal().getWidth();
        double height = block.getAbnPolygon().getEnvelopeInternal().getHeight();
        double anchorX = stackBlockAnchorX + stackBlockWidth + YardTestUtils.FIVE_METERS;
        double anchorY = stackBlockAnchorY;
        manager.moveBinAndDescendantsToAnchor(block, anchorX, anchorY);
        LOGGER.info("Laying out yard block[name=" + block.getAbnName() + " x=" + anchorX + " y=" + anchorY + " width=" + width + " height=" + height);

        highEndTzVertex = setUpVerticesAndBinPaths(block, prevHighEndVertex, true);

        if (getArgoYardUtils().isBlockWatersideTransferZone(block)) {
          LOGGER.info("-- is waterside transfer zone and can be used for initial CHE positions");
          waterSideTransferZones.add(block);
          block.updateBlockAffiliationCodeChar('w');
        }
      }
      // A col-high transfer zone goes 500 units above the stack block, right-aligned with it, with
      // vertices at both ends.
      if (colHighTz != null) {
        StackBlock block = StackBlock.downcast(colHighTz);
        double width = block.getAbnPolygon().getEnvelopeInternal().getWidth();
        double height = block.getAbnPolygon().getEnvelopeInternal().getHeight();
        double anchorX = stackBlockAnchorX + stackBlockWidth - width;
        double anchorY = stackBlockAnchorY + stackBlockHeight + YardTestUtils.FIVE_METERS;
        manager.moveBinAndDescendantsToAnchor(block, anchorX, anchorY);
        LOGGER.info("Laying out yard block[name=" + block.getAbnName() + " x=" + anchorX + " y=" + anchorY + " width=" + width + " height=" + height);

        topSideTzHighEndVertex = setUpVerticesAndBinPaths(block, null, true);
        topSideTzLowEndVertex = setUpVerticesAndBinPaths(block, null, false);
        colHighTzHeight = height;

        if (getArgoYardUtils().isBlockWatersideTransferZone(block)) {
          LOGGER.warn("-- is waterside transfer zone, but only high row TZs can be used for initial AHT positions");
        }
        block.updateBlockAffiliationCodeChar('c');
      }

      // Without a row-high zone, a vertex on the stack block's high end is used instead and linked
      // to the previous block's high end; the col zones' high-end vertices are then joined to it.
      if (highEndTzVertex == null && stackBlock != null) {
        highEndTzVertex = setUpVertex(stackBlock, true);
        YardTestUtils.setUpTwoWayPath(highEndTzVertex, prevHighEndVertex, null);
      }
      prevHighEndVertex = highEndTzVertex;
      YardTestUtils.setUpTwoWayPath(highEndTzVertex, bottomSideTzHighEndVertex, null);
      YardTestUtils.setUpTwoWayPath(topSideTzHighEndVertex, highEndTzVertex, null);

      // The low end follows the same rule with the row-low zone.
      if (lowEndTzVertex == null && stackBlock != null) {
        lowEndTzVertex = setUpVertex(stackBlock, false);
        YardTestUtils.setUpTwoWayPath(lowEndTzVertex, prevLowEndVertex, null);
      }
      prevLowEndVertex = lowEndTzVertex;
      YardTestUtils.setUpTwoWayPath(lowEndTzVertex, bottomSideTzLowEndVertex, null);
      YardTestUtils.setUpTwoWayPath(topSideTzLowEndVertex, lowEndTzVertex, null);

      // The next block's offset y grows by the heights of the col-low zone, the stack block and
      // the col-high zone, plus 1500. A lone block 2000 high at y 10 puts the next one at y 3510;
      // with a col-high zone, its 500 gap above the block comes out of that 1500.
      offsetY += colLowTzHeight + stackBlockHeight + colHighTzHeight + YardTestUtils.FIFTEEN_METERS;
    }

    // Flushed so the moved blocks and new graph rows are written before path spaces are generated.
    HibernateApi.getInstance().flush();
    manager.generateYardPathSpaces(model);

    IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
    // Same drop-then-fetch of the PRIMARY matrix as in the bollard layout.
    graphPathMatrixManager.dropGraph(model, "PRIMARY");
    graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");

    // ITVs are placed only after the graph and matrix exist, and the caller's Runnable runs last.
    YardTestUtils.updateItvLastKnownPos(inItvs, waterSideTransferZones);
    if (inRunAfterLayout != null) {
      inRunAfterLayout.run();
    }
  }

  public static void updateItvLastKnownPos(List<Che> inItvs, List<StackBlock> inTransferZones) throws BizViolation {
    //distribute ITVs over available waterside TZ blocks
    Iterator<StackBlock> tzIterator = inTransferZones.iterator();
    // ITVs are spread round-robin over the transfer zones: with zones A and B, ITVs one to three
    // go to A, B, A. An empty zone list leaves every ITV as it was.
    for (final Che itv : inItvs) {
      AbstractBin assignedStack = null;
      AbstractBin originTz = null;
      if (tzIterator.hasNext()) {
        originTz = tzIterator.next();
      } else {
        tzIterator = inTransferZones.iterator();
        originTz = tzIterator.hasNext() ? tzIterator.next() : null;
      }
      if (originTz != null) {
        //prefer a stack not already taken by an earlier CHE in the list
        List<AbstractBin> stacks = originTz.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
        // Within the zone the first stack not taken by an earlier ITV is chosen; earlier ITVs were
        // already moved in this loop, so in the example the third ITV skips the first one's stack.
        // When all are taken the first stack is reused, which needs the zone to have at least one
        // stack.
        for (AbstractBin stack : stacks) {
          boolean foundMatch = false;
          //check if another aht is positioned here already
          LocPosition yardStackPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), stack, "", EquipBasicLengthEnum.BASIC20, 0L);
          // The inner loop stops at the current ITV, so only ITVs earlier in the list count as
          // occupying a stack.
          for (Che priorChe : inItvs) {
            if (priorChe.getCheGkey().equals(itv.getCheGkey())) {
              break;
            }
            if (yardStackPosition.isSamePosition(priorChe.getCheLastKnownLocPos())) {
              foundMatch = true;
              break;
            }
          }
          if (!foundMatch) {
            assignedStack = stack;
            break;
          }
        }
        if (assignedStack == null) {
          assignedStack = stacks.get(0);
        }
        // The position is built from the stack name with basic length 20 and stored as the ITV's
        // last known position.
        LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), assignedStack.getAbnName(), null, EquipBasicLengthEnum.BASIC20, true);
        itv.setCheLastKnownLocPos(yardPosition);
        LOGGER.info(itv + " placed in " + yardPosition);

        HibernateApi.getInstance().update(itv);
      }
    }
  }

  public static AbstractYardBlock layoutXrayBlock() {
    Graph graph = getGraph();

    String xrayBlockName = XRAY_BLOCK_NAME;
    // Finds the XRY block, initializing it once if missing; returns null with an error logged if
    // it still cannot be found.
    AbstractYardBlock xrayBlock = AbstractYardBlock.findAbstractYardBlock(getYardBinModel(), xrayBlockName);
    if (xrayBlock == null) {
      initXrayBlock();
      xrayBlock = AbstractYardBlock.findAbstractYardBlock(getYardBinModel(), xrayBlockName);
      if (xrayBlock == null) {
        YardTestUtils.LOGGER.error("XRay block cannot be initialized");
        return null;
      }
    }

    xrayBlock.updateBlockCodeChar(2, 'A');

    //find right most point on the waterside
    List<GraphVertex> wsVertices = getWatersideTzVertices();
    double rightMostWsX = 0;
    for (GraphVertex vertex : wsVertices) {
      final double currentX = ((Point) vertex.getGrvLocation()).getX();
      if (currentX > rightMostWsX) {
        rightMostWsX = currentX;
      }
    }

    // position the block
    LOGGER.info("positioning the block...");
    IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
    // Placed 20 units right of the rightmost waterside vertex at y = 0; with no waterside vertices
    // that is x = 20.
    double xRightOfRightmostX = rightMostWsX + 20.0;
    manager.moveBinAndDescendantsToAnchor(xrayBlock, xRightOfRightmostX, 0d);

    // Flushed so the moved polygon is read back below.
    HibernateApi.getInstance().flush();

    Envelope xrayEnvelope = xrayBlock.getAbnPolygon().getEnvelopeInternal();
    Coordinate coordinate = new com.vividsolutions.jts.geom.Coordinate(
            xrayEnvelope.getMaxX(), xrayEnvelope.getMinY() + (xrayEnvelope.getMaxY() - xrayEnvelope.getMinY()) / 2.0);
    Point coordPoint = new GeometryFactory().createPoint(coordinate);

    // Two vertices share one point at the block's right edge and vertical middle: bin path 0 of
    // XRY uses VXRY0 and bin path 1 uses VXRY1.
    GraphVertex vertex0 = GraphVertex.updateOrCreateGraphVertex(graph, "V" + xrayBlock.getAbnName() + "0", coordPoint);
    GraphVertex vertex1 = GraphVertex.updateOrCreateGraphVertex(graph, "V" + xrayBlock.getAbnName() + "1", coordPoint);

    YardBinPath binPath = YardBinPath.findOrCreateYardBinPath(xrayBlock, 0);
    binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex0);
    binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex0);
    binPath = YardBinPath.findOrCreateYardBinPath(xrayBlock, 1);
    binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex1);
    binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex1);

    HibernateApi.getInstance().flush();

    LOGGER.info("Xray block created");

    // create graph paths between RowHigh (for 0 index) and XRAY
    List<TransferZoneAssociation> wsTZAs = TransferZoneAssociation.findAllTZAssociationsByAssociationType(TZBlockAssociationEnum.ROWHIGH);
    // For each ROWHIGH association the egress vertex of the zone's bin path 0 is read, creating
    // the path if absent, and the last non-null one other than vertex0 wins. vertex0 is excluded
    // because initServiceOrXrayTz associates XRY itself as a ROWHIGH zone.
    GraphVertex wsVertex = null;
    if (wsTZAs != null) {
      for (TransferZoneAssociation aTZa : wsTZAs) {
        AbstractBin wstzBin = aTZa.getTzaTransferZoneBin();
        YardBinPath ybp = YardBinPath.findOrCreateYardBinPath(wstzBin, 0);
        final GraphVertex aVertex = ybp.getBphEgressVertex();
        if (aVertex != null && !aVertex.equals(vertex0)) {
          wsVertex = aVertex;
        }
      }
    }
    // These links cost 100 in each direction, unlike the zero-cost paths elsewhere.
    if (wsVertex != null) {
      GraphPath.updateOrCreateGraphPath(graph, wsVertex, vertex0, 100, null);
      GraphPath.updateOrCreateGraphPath(graph, vertex0, wsVertex, 100, null);
    }

    // create graph paths between RowLow (for 1 index) and XRAY
    List<TransferZoneAssociation> lsTZAs = TransferZoneAssociation.findAllTZAssociationsByAssociationType(TZBlockAssociationEnum.ROWLOW);
    // Same search over ROWLOW associations, linked to vertex1.
    GraphVertex lsVertex = null;
    if (lsTZAs != null) {
      for (TransferZoneAssociation aTZa : lsTZAs) {
        AbstractBin lstzBin = aTZa.getTzaTransferZoneBin();
        YardBinPath ybp = YardBinPath.findOrCreateYardBinPath(lstzBin, 0);
        final GraphVertex aVertex = ybp.getBphEgressVertex();
        if (aVertex != null && !aVertex.equals(vertex1)) {
          lsVertex = aVertex;
        }
      }
    }
    if (lsVertex != null) {
      GraphPath.updateOrCreateGraphPath(graph, lsVertex, vertex1, 100, null);
      GraphPath.updateOrCreateGraphPath(graph, vertex1, lsVertex, 100, null);
    }

    HibernateApi.getInstance().flush();

    return xrayBlock;
  }


  /**
   * Creates a new xray TZ block
   *
   * @return newly created xray block
   */
  public static StackBlock initXrayBlock() {
    // Created as a wheeled transfer zone in the XRAY group and checked to be recognised as x-ray;
    // its stacks then allow vessel discharge, vessel load and yard moves, replacing the Other kind
    // set by initServiceOrXrayTz.
    StackBlock block = initServiceOrXrayTz("XRAY", XRAY_BLOCK_NAME);

    Assert.assertTrue(getArgoYardUtils().isBlockXray(block));
    YardTestUtils.createOrUpdateMoveKindsAllowed(block,
                                                 new WiMoveKindEnum[]{WiMoveKindEnum.VeslDisch, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.YardMove});
    return block;
  }

  /**
   * Creates a new recharge TZ block
   *
   * @return newly created recharge block
   */
  public static StackBlock initRechargeBlock() {
    // Same setup in the RECHARGE group under block name RECH; its stacks keep move kind Other.
    StackBlock block = initServiceOrXrayTz("RECHARGE", "RECH");
    Assert.assertTrue(getArgoYardUtils().isBlockRecharge(block));
    return block;
  }

  public static StackBlock initServiceOrXrayTz(@NotNull String inTzaGroupName, @NotNull String inTzName) {
    LOGGER.info("initServiceOrXrayTz(" + inTzaGroupName + ", " + inTzName + ")");
    // Service and x-ray zones hang off a heap block named QUAY as ROWHIGH associations.
    NonStackBlock quayBlock = YardTestUtils.findOrCreateHeapBlock("QUAY");

    StackBlock tz = YardTestUtils.findOrCreateStackBlock(inTzName, YardTestUtils.getDefaultWheeledTZBlockFieldChanges());
    Assert.assertNotNull(tz);
    Assert.assertTrue(tz.isTransferZoneBlock());

    // Units referencing the zone, CHEs referencing the zone or QUAY, and the zone's CheZones are
    // cleared before its sections are rebuilt.
    YardTestUtils.purgeUnitsReferencingBins(Arrays.asList(new Serializable[]{tz.getAbnGkey()}));
    YardTestUtils.clearChesReferencingBins(Arrays.asList(new Serializable[]{quayBlock.getAbnGkey(), tz.getAbnGkey()}));
    YardTestUtils.purgeCheZonesForBlock(tz);

    // Existing sections are obsoleted and one row with five columns is created, giving five
    // stacks.
    YardTestUtils.createOrUpdateSectionsAndStacks(tz, 1, 1, 1, 5, getDefaultWheeledTZSectionFieldChanges(), true);
    Assert.assertTrue(tz.descendantsOfBinTypeExist(BinType.findBinType("ABM_SECTION")));

    TransferZoneAssociation association = findOrCreateTransferZoneAssociation(quayBlock, tz, TZBlockAssociationEnum.ROWHIGH, inTzaGroupName);
    Assert.assertNotNull(association);
    YardTestUtils.createOrUpdateMoveKindsAllowed(tz, new WiMoveKindEnum[]{WiMoveKindEnum.Other});
    // The block is a transfer zone, so each stack gets the initial status.
    YardTestUtils.initializeStackStatusForBlock(tz);
    return tz;
  }

  /**
   * This method returns a list of CheZones associated with a block or an empty list
   *
   * @param inBlock the block to search
   * @return the CheZones found with the target block
   */
  @NotNull
  public static List<CheZone> getCheZonesForBlock(StackBlock inBlock) {

    // Matches CheZones by block name within the thread yard.
    DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_SEL_BLOCK, inBlock.getAbnName()))
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, ContextHelper.getThreadYardKey()));
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  public static void purgeCheZonesForBlock(StackBlock inBlock) {

    List<CheZone> chezoneList = getCheZonesForBlock(inBlock);
    // Flushes only when something was deleted.
    if (!chezoneList.isEmpty()) {
      for (CheZone existingZone : chezoneList) {
        HibernateApi.getInstance().delete(existingZone);
      }
      HibernateApi.getInstance().flush();
    }
  }

  /**
   * Create a new {@link CheZone} object with the passed in values if one with the target values is not already present in the database.
   *
   * @param inYardKey   Yard gkey to query on
   * @param inCheId     Che id to query on
   * @param inBlockName block name to query on
   * @param inFirstRow  ordinal value of first row
   * @param inLastRow   ordinal value of last row
   * @param inFirstColumn ordinal value of first column
   * @param inLastColumn ordinal value of last column
   * @return the found or created CheZone with the passed in values
   */

  public static CheZone findOrCreateCheZone(long inYardKey, Long inCheId, String inBlockName, long inFirstRow, long inLastRow,
                                            long inFirstColumn, long inLastColumn) {

    // An existing zone for the yard, block and CHE id is reused; a new one gets the thread yard
    // and a per-yard key from XpsPkeyGenerator.
    CheZone zone = findCheZoneInBlock(inYardKey, inBlockName, inCheId);
    if (zone == null) {

      zone = new CheZone();
      zone.setChezoneCheId(inCheId);
      zone.setChezoneSelBlock(inBlockName);
      Yard yard = ContextHelper.getThreadYard();
      zone.setChezoneYard(yard);
      zone.setChezonePkey(XpsPkeyGenerator.generate(39,
                                                    "CheZone",
                                                    ArgoField.CHEZONE_PKEY,
                                                    ArgoField.CHEZONE_YARD, yard.getYrdGkey()));
    }

    // The row and column range is written on every call, so a repeat call moves an existing zone's
    // range; save and flush follow.
    zone.setChezoneOrdFirstRow(inFirstRow);
    zone.setChezoneOrdLastRow(inLastRow);
    zone.setChezoneOrdFirstColumn(inFirstColumn);
    zone.setChezoneOrdLastColumn(inLastColumn);

    HibernateApi.getInstance().save(zone);
    HibernateApi.getInstance().flush();

    return zone;
  }

  /**
   * Queries for a CheZone record for the passed in values
   *
   * @param inYardKey   Yard gkey to query on
   * @param inBlockName block name to query on
   * @param inCheId     Che id to query on
   * @return CheZone in the yard/block for the given Che id
   */
  private static CheZone findCheZoneInBlock(Long inYardKey, String inBlockName, long inCheId) {

    DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_CHE_ID, inCheId))
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, inYardKey))
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_SEL_BLOCK, inBlockName));

    List<CheZone> chezoneList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    // First match, or null when none.
    return !chezoneList.isEmpty() ? chezoneList.get(0) : null;
  }

  /**
   * This method will find or create a {@link Che} using the provided values.
   *
   * @param inCheShortName the Che ID
   * @param inCheKind        the Che kind
   * @param inChePool          the Che pool
   * @param inPow              the the point of work
   * @return the found or created Che
   */
  @NotNull
  public static Che findOrCreateChe(String inCheShortName, CheKindEnum inCheKind, ChePool inChePool,
                                    @Nullable PointOfWork inPow) {

    Yard yard = ContextHelper.getThreadYard();
    // A CHE not found by short name is created in the thread yard, and CheZones left under its id
    // are removed.
    Che che = Che.findCheByShortNameProxy(inCheShortName);
    if (che == null) {
      XpsDbManagerId.registerEntity(Che.class, 11);
      che = Che.findOrCreateChe(inCheShortName, yard, true);

      // clearing out old chezones for this che
      YardTestUtils.removeCheZonesForChe(che);
    }

    assert che != null;
    if (inCheKind != null) {
      // When the kind changes from another non-null kind, a warning is logged and the CHE's zones
      // are removed.
      if (che.getCheKindEnum() != null && che.getCheKindEnum() != inCheKind) {
        YardTestUtils.LOGGER.warn(che + " kind is changing from " + che.getCheKindEnum().getName() + " to " + inCheKind.getName());
        YardTestUtils.removeCheZonesForChe(che);
      }
      che.updateCheKindEnum(inCheKind);
    }
    // Every call resets the job step state to IDLE and the battery state to GREEN.
    che.setCheJobStepStateEnum(CheJobStepStateEnum.IDLE);
    che.setCheEnergyStateEnum(BatteryStateEnum.GREEN);

    // set pow as per requested pow, but skip it for QCs - use PointOfWork.findPointOfWorkByQCCheId Yard API instead
    if (!CheKindEnum.QC.equals(inCheKind)) {
      // For any kind other than QC, including a null kind, the point of work is set to inPow, so a
      // null inPow clears it.
      che.updateChePointOfWork(inPow);
    } else if (inPow != null && CheKindEnum.QC.equals(inCheKind)) {
      YardTestUtils.LOGGER.warn("ignoring attempt to set POW for a QC CHE directly;  do not set it and use " +
                                "PointOfWork.findPointOfWorkByQCCheId() !");
    }
    // The pool is set last, and all changes are updated and flushed before returning.
    che.updateChePoolEntity(inChePool);

    HibernateApi.getInstance().update(che);
    HibernateApi.getInstance().flush();

    return che;
  }

  /**
   * Find ChePool for the given pool name and return it, creating it if needed.
   */
  public static ChePool findOrCreateChePool(String inPoolName) {
    ChePool chePool;

    // Uses the thread's default yard and fails when there is none.
    Yard yard = ContextHelper.getThreadDefaultYard();
    if (yard == null) {
      throw BizFailure.create("Unable to determine the yard for current context");
    }

    Long yrdGkey = yard.getYrdGkey();

    DomainQuery dq = QueryUtils.createDomainQuery("ChePool")
            .addDqPredicate(PredicateFactory.eq(ArgoField.POOL_NAME, inPoolName))
            .addDqPredicate(PredicateFactory.eq(ArgoField.POOL_YARD, yrdGkey));

    List chePoolList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    if (chePoolList != null && !chePoolList.isEmpty()) {
      // First pool with this name in the yard, otherwise a new one.
      chePool = (ChePool) chePoolList.get(0);
    } else {
      // create new Chepool
      chePool = YardTestUtils.createChePool(inPoolName, yard);
    }
    return chePool;
  }

  private static ChePool createChePool(String inPoolName, Yard inYard) {
    ChePool pool = new ChePool();
    pool.setPoolYard(inYard);
    // Key generated per yard by XpsPkeyGenerator.
    pool.setPoolPkey(YardTestUtils.getChePoolPkey(inYard.getYrdGkey()));
    pool.setPoolName(inPoolName);

    HibernateApi.getInstance().save(pool);

    return pool;
  }

  private static Long getChePoolPkey(Long inYrdGkey) {
    return XpsPkeyGenerator.generate(9,
                                     "ChePool",
                                     ArgoField.POOL_PKEY,
                                     ArgoField.POOL_YARD, inYrdGkey);

  }

  public static void removeCheZonesForChe(Che inChe) {
    // Deletes the CHE's zones in its own yard, flushing only if any existed.
    DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_CHE_ID, inChe.getCheId()))
            .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, inChe.getCheYard().getYrdGkey()));

    List<CheZone> chezoneList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    if (!chezoneList.isEmpty()) {
      for (CheZone existingZone : chezoneList) {
        HibernateApi.getInstance().delete(existingZone);
      }
      HibernateApi.getInstance().flush();
    }
  }

  @Nullable
  public static YardBinModel getYardBinModel() {
    // Returns null, logging an error, when no thread yard is set; callers that use the result need
    // one.
    Yard yard = ContextHelper.getThreadYard();
    if (yard == null) {
      LOGGER.error("ContextHelper.getThreadYard is null");
      return null;
    }
    return YardBinModel.downcast(yard.getYrdBinModel());
  }

  public static Serializable getYardBinModelGkey() {
    AbstractBin yrdBinModel = getYardBinModel();
    Assert.assertNotNull(yrdBinModel);
    return yrdBinModel.getAbnGkey();
  }

  public static Serializable getBerthModelGkey() {
    // Reads the berth model gkey of the thread complex.
    Complex complex = ContextHelper.getThreadComplex();
    return complex.getCpxBerthModelGkey();
  }

  /**
   * Sets the yard bin model of the current yard back to the given one if it differs.
   *
   * @param inYardBinModelGkey gkey of the yard bin model to restore
   */
  public static void restoreYardBinModel(@NotNull final Serializable inYardBinModelGkey) {
    // Needs a thread yard. When the gkeys differ, the target model is loaded by gkey and set on
    // the yard that owns the current model.
    YardBinModel model = getYardBinModel();
    final Serializable curYbmGkey = model.getAbnGkey();
    if (!inYardBinModelGkey.equals(curYbmGkey)) {
      YardBinModel prevYbm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardBinModelGkey);

      Yard yrdmdlOwningYard = model.getYrdmdlOwningYard();
      LOGGER.info("Restored yard bin model for " + yrdmdlOwningYard.getYrdName() + " from " + curYbmGkey + " (code " + model.getAbnName() + ") to " + inYardBinModelGkey + " (code " + prevYbm.getAbnName() + ")");
      yrdmdlOwningYard.setBinModel(prevYbm);
    }
  }

  public static void restoreBerthModel(@NotNull final Serializable inBerthModelGkey) {
    Serializable existingBerthModelGkey = getBerthModelGkey();
    // The gkey must be a Long because of the cast; nothing changes when it already matches.
    if (!inBerthModelGkey.equals(existingBerthModelGkey)) {
      Complex complex = ContextHelper.getThreadComplex();
      complex.updateBerthModelGkey((Long) inBerthModelGkey);
    }
  }

  public static void throwIfAnyViolation(final MessageCollector inCollector) throws BizViolation {
    // All errors in the collector are unwrapped into one BizViolation.
    if (inCollector.hasError()) {
      throw ArgoUtils.unWrapAsSingleBizViolation(inCollector, MessageLevel.SEVERE);
    }
  }

  public static void changeModelForYard1111(String inCode) {
    Yard yard = ContextHelper.getThreadYard();
    // Finds or creates the yard bin model with this code, sets its geodetic anchor orientation to
    // 0, and switches the thread yard to it only when the gkeys differ.
    YardBinModel newYbm = YardBinModel.findOrCreateYardBinModel(inCode, yard);
    newYbm.updateGeodeticAnchorOrientation(0D);
    AbstractBin curYbmBin = yard.getYrdBinModel();
    Serializable curYbmGkey = curYbmBin.getAbnGkey();
    if (!newYbm.getAbnGkey().equals(curYbmGkey)) {
      LOGGER.info("Changed yard bin model for " + yard.getYrdName() + " from " + curYbmGkey + " (code " + curYbmBin.getAbnName() + ") to " + newYbm.getAbnGkey() + " (code " + newYbm.getAbnName() + ")");
      yard.setBinModel(newYbm);
    }
    else {
      LOGGER.info("Kept yard bin model for " + yard.getYrdName() + " unchanged, is already " + curYbmGkey + " (code " + curYbmBin.getAbnName() + ")");
    }
  }

  /**
   * Creates a new asc block
   *
   * @param inAscBlockName ASC block name
   * @param inBlockRows    number of rows in block
   * @param inBlockColumns number of columns in block
   * @return newly created asc block
   */
  public static StackBlock findOrCreateAscBlock(String inAscBlockName, int inBlockRows, int inBlockColumns) {

    LOGGER.info("findOrCreateAscBlocks(" + inAscBlockName + ")");
    // The block is found or created with the ASC preset, its sections rebuilt from row 1 and
    // column 1, and every section's default door directions set to OPPOSITE; 2 rows by 3 columns
    // gives 2 sections of 3 stacks each.
    StackBlock ascBlock = findOrCreateStackBlock(inAscBlockName, YardTestUtils.getDefaultAscBlockFieldChanges());

    Assert.assertNotNull(ascBlock);
    YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, 1, inBlockRows, 1, inBlockColumns, getDefaultAscSectionFieldChanges(), true);

    Assert.assertTrue(ascBlock.descendantsOfBinTypeExist(BinType.findBinType("ABM_SECTION")));
    List<YardSection> sectionList = YardSection.findAllYardSectionsFromBlockGkey(ascBlock.getAbnGkey());
    for (YardSection section : sectionList) {
      section.setFieldValue(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, SectionDoorDirectionEnum.OPPOSITE);
    }
    return ascBlock;
  }

  @NotNull
  public static String getAllowedMoveKindsAsDescriptiveString(AbstractBin inTpBin) {
    StringBuilder allowedMoves = new StringBuilder();
    // Lists keys of the allowed kinds in WiMoveKindEnum.getEnumList order, separated by a comma
    // and space; the result is empty when the bin has no record or no kind is allowed.
    IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    MoveKindAllowed moveKindsAllowed = yardUtils.findMoveKindAllowedForBin(inTpBin);
    if (moveKindsAllowed != null) {
      String moveKindsAllowedStr = moveKindsAllowed.getMovekindallowedMoveKinds();
      List<WiMoveKindEnum> allMoveKinds = WiMoveKindEnum.getEnumList();
      boolean isFirst = true;
      for (WiMoveKindEnum e : allMoveKinds) {
        if (StackStatusUtils.isMoveKindAllowed(e, moveKindsAllowedStr)) {
          if (!isFirst) {
            allowedMoves.append(", ");
          }
          isFirst = false;
          allowedMoves.append(e.getKey());
        }
      }
    }
    return allowedMoves.toString();
  }

  /**
   * Rebuild the cache to include all of the existing items as of the moment called
   *
   * @param inYardKey yard identifier
   */
  public static void rebuildLivePositionableCacheForYard(Long inYardKey) {
    // Both live data flags are switched on before caches are cleared and rebuilt; caches of all
    // yards are cleared, only inYardKey's are built, and the provider is then marked initialized.
    FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.TRUE);
    FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.USE_LDC_FOR_BUSINESS_COMPONENTS, Boolean.TRUE);
    IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
    yardCacheProvider.clearCachesForAllYards();
    yardCacheProvider.getAllCachesForTheYard(inYardKey, true);
    yardCacheProvider.markCacheAsInitialized();
  }

  /**
   * Disables live data caching and clears the caches of all yards.
   *
   * @param inYardKey yard identifier
   */
  public static void clearLivePositionableCacheForYard(Long inYardKey) {
    // Only the live data caching flag is turned off; the business component flag set by the
    // rebuild keeps its value.
    FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.FALSE);
    IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
    yardCacheProvider.clearCachesForAllYards();
  }

  public static void logPositionablesForCache(@NotNull final Long inYardKey) {
    IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
    // Logs each cached positionable at DEBUG, the level the static block below sets on this
    // logger.
    final Optional<ILivePositionableCache> livePositionableCache =
            yardCacheProvider.getLivePositionableCache(inYardKey, false);
    if (livePositionableCache.isPresent()) {
      final Map<Tuple<IPositionable.PositionType, Long>, LivePositionable> cachedEntityMap = livePositionableCache.get().getCachedEntityMap();
      cachedEntityMap.values().forEach(lp -> LOGGER.debug(lp));
    }
    else {
      LOGGER.debug("No positionables cache present for yard " + inYardKey);
    }
  }

  public static AllocationGroup createTestAllocationGroupForUfv(UnitFacilityVisit inUfv,
                                                                List<BlockRange> inBlockRanges) {
    // Defaults: group and ranges active, UFV link created, shared group key.
    return YardTestUtils.createTestAllocationGroupForUfv(inUfv, inBlockRanges, true, true, true, true);
  }

  public static AllocationGroup createTestAllocationGroupForUfv(UnitFacilityVisit inUfv,
                                                                List<BlockRange> inBlockRanges,
                                                                boolean inAgActive,
                                                                boolean inArActive,
                                                                boolean inNeedCreateUfvAGsRecord,
                                                                boolean inUfvSameAg) {
    long agPkey;
    // With inUfvSameAg the group key is the constant 1000, so repeated calls reuse one group;
    // otherwise it is the UFV's primary key, which must be a Long.
    if (inUfvSameAg) {
      agPkey = 1000L;
    }
    else {
      agPkey = (Long) inUfv.getPrimaryKey();
    }
    final AllocationsManager alManager = (AllocationsManager) Roastery.getBean("allocationsManager");
    AllocationGroup allocationGroup = alManager.findAllocationGroup(agPkey);
    if (allocationGroup == null) {
      allocationGroup = new AllocationGroup(ContextHelper.getThreadYard());
      allocationGroup.setAgPkey(agPkey);
    }

    // Saved before ranges are added, since each range stores the group's key as its owner
    // reference.
    allocationGroup.setAgActive(inAgActive);
    final HibernateApi hibernateApi = HibernateApi.getInstance();
    hibernateApi.save(allocationGroup);
    long lastArPkey = 0L;
    for (BlockRange range : inBlockRanges) {
      AllocationRange theAR = null;
      // An existing range of the group is matched by trimmed block name, so a block has at most
      // one range per group and its bounds are overwritten.
      for (AllocationRange ar : alManager.findAllocationRanges(allocationGroup)) {
        if (ar.getArSelBlock().trim().equals(range.getBrBlock().getBlockName().trim())) {
          theAR = ar;
          break;
        }
      }

      if (theAR == null) {

        // The current time in milliseconds is the range pkey, raised past the previous range's key
        // so ranges created in one call stay distinct.
        Long uniquePkey = Math.max(new Date().getTime(), lastArPkey + 1);
        // Two ranges created within the same millisecond t get keys t and t + 1.
        lastArPkey = uniquePkey;

        theAR = new AllocationRange(uniquePkey, ContextHelper.getThreadYard());
        theAR.setArOwnerRef(allocationGroup.getAgPkey());
        theAR.setArSelBlock(range.getBrBlock().getBlockName());

      }
      // Ordinal and selected row and column bounds both come from the block range; its tier bounds
      // become the minimum tier and the tier limit.
      theAR.setArOrdFirstRow(range.getBrFirstRowIndex().longValue());
      theAR.setArOrdLastRow(range.getBrLastRowIndex().longValue());

      theAR.setArOrdFirstColumn(range.getBrFirstColumnIndex().longValue());
      theAR.setArOrdLastColumn(range.getBrLastColumnIndex().longValue());

      theAR.setArMinTier(range.getBrFirstTierIndex().longValue());
      theAR.setArTierLimit(range.getBrLastTierIndex().longValue());

      theAR.setArOrdLastColumn(range.getBrLastColumnIndex().longValue());

      theAR.setArSelFirstRow(range.getBrFirstRowIndex().longValue());
      theAR.setArSelLastRow(range.getBrLastRowIndex().longValue());

      theAR.setArSelFirstColumn(range.getBrFirstColumnIndex().longValue());
      theAR.setArSelLastColumn(range.getBrLastColumnIndex().longValue());

      theAR.setArActive(inArActive);
      // Each range uses the default strategy name.
      theAR.setArEDStrategy(SharedParameters.getDefaultStrategyName());
      hibernateApi.save(theAR);
    }
    if (inNeedCreateUfvAGsRecord) {
      // The UFV's first existing link is pointed at this group; without one a new link is created.
      UfvAllocationGroup ufvAg = null;
      final List<UfvAllocationGroup> ufvAgList = UfvAllocationGroup.findUfvAGsForUfv(inUfv.getUfvGkey());
      if (!ufvAgList.isEmpty()) {
        ufvAg = ufvAgList.get(0);
        ufvAg.updateUfvAgAllocationGroup(allocationGroup);
      }
      if (ufvAg == null) {
        ufvAg = new UfvAllocationGroup(inUfv, allocationGroup, ContextHelper.getThreadYard());
      }
      hibernateApi.save(ufvAg);
    }
    else {
      // Without a UFV link the group is owned by a filter named All with the fixed key -5002; any
      // earlier filter with that key is deleted first so it can be recreated.
      final Long pkeyForFilterAll = -5002L;

      DomainQuery dq = QueryUtils.createDomainQuery("AllocationFilter")
              .addDqPredicate(PredicateFactory.eq(UnitField.ALFILTER_PKEY, pkeyForFilterAll));

      HibernateApi.getInstance().deleteByDomainQuery(dq);

      AllocationFilter af = new AllocationFilter(ContextHelper.getThreadYard());
      af.setPkey(pkeyForFilterAll);
      af.setFilterName("All");

      // The single item is a text filter on EQID with value %, and the filter's base predicate is
      // built from it.
      AllocationFilterItem afItem = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, "EQID", "%",
              ContextHelper.getThreadYard());
      SavedFilterUtils.addPredicateForTextItem("EQID", "%", afItem);

      afItem.setItemOwner(af);

      final Set<ISavedFilterItem> itemSet = new HashSet<>();

      itemSet.add(afItem);

      af.setFilterItems(itemSet);

      final SavedPredicate basePredicate = SavedFilterUtils.createBasePredicate(af);
      af.setBasePredicate(basePredicate);

      hibernateApi.save(af);

      allocationGroup.setAgOwnerRef(af.getAlfilterPkey());
    }
    final UnitCategoryEnum ufvCategory = (UnitCategoryEnum) inUfv.getFieldValue(UnitField.UFV_CATEGORY);
    // Only the first character of the UFV's category key is stored, and vessel and discharge port
    // are set to %; the group is saved again to write these.
    allocationGroup.setAgCategory(ufvCategory.getKey().substring(0, 1));
    allocationGroup.setAgVesselRef("%");
    allocationGroup.setAgDischargePort("%");

    hibernateApi.save(allocationGroup);
    return allocationGroup;
  }

  public static AllocationGroup createTestAllocationGroupForUfvFullBlockRange(UnitFacilityVisit inUfv,
                                                                              AbstractBlock inBlock,
                                                                              boolean inAgActive,
                                                                              boolean inArActive) {
    // Full-block range: every row and column of the block with tiers 0 and 0, passing the group
    // and range active flags on.
    BlockRange blockRange = new BlockRange(inBlock,
                                           (int) inBlock.getMinRow(), (int) inBlock.getMaxRow(),
                                           (int) inBlock.getMinColumn(), (int) inBlock.getMaxColumn(), 0, 0);
    return YardTestUtils.createTestAllocationGroupForUfvWithRange(inUfv, blockRange, inAgActive, inArActive, true);
  }

  public static AllocationGroup createTestAllocationGroupForUfvFullBlockRange(UnitFacilityVisit inUfv,
                                                                              AbstractBlock inBlock) {
    BlockRange blockRange = new BlockRange(inBlock,
                                           (int) inBlock.getMinRow(), (int) inBlock.getMaxRow(),
                                           (int) inBlock.getMinColumn(), (int) inBlock.getMaxColumn(), 0, 0);
    // Full-block range with both active flags true.
    return YardTestUtils.createTestAllocationGroupForUfvWithRange(inUfv, blockRange, true);
  }

  public static AllocationGroup createTestAllocationGroupForUfvFullBlockRange(UnitFacilityVisit inUfv,
                                                                              AbstractBlock inBlock,
                                                                              boolean inNeedCreateUfvAGsRecord) {
    BlockRange blockRange = new BlockRange(inBlock,
                                           (int) inBlock.getMinRow(), (int) inBlock.getMaxRow(),
                                           (int) inBlock.getMinColumn(), (int) inBlock.getMaxColumn(), 0, 0);
    return YardTestUtils.createTestAllocationGroupForUfvWithRange(inUfv, blockRange, inNeedCreateUfvAGsRecord);
  }


  public static AllocationGroup createTestAllocationGroupForUfvFullBlockRange(UnitFacilityVisit inUfv, AbstractBlock inBlock,
                                                                              @NotNull Long inMinTier, @NotNull Long inTierLimit,
                                                                              boolean inNeedCreateUfvAGsRecord) {
    // Full-block range with the caller's tier bounds.
    BlockRange blockRange = new BlockRange(inBlock,
                                           (int) inBlock.getMinRow(), (int) inBlock.getMaxRow(),
                                           (int) inBlock.getMinColumn(), (int) inBlock.getMaxColumn(),
                                           inMinTier.intValue(), inTierLimit.intValue());
    return YardTestUtils.createTestAllocationGroupForUfvWithRange(inUfv, blockRange, inNeedCreateUfvAGsRecord);
  }


  public static AllocationGroup createTestAllocationGroupForUfvWithRange(UnitFacilityVisit inUfv,
                                                                         BlockRange inBlockRange) {
    return YardTestUtils.createTestAllocationGroupForUfvWithRange(inUfv, inBlockRange, true);
  }

  public static AllocationGroup createTestAllocationGroupForUfvWithRange(UnitFacilityVisit inUfv,
                                                                         BlockRange inBlockRange,
                                                                         boolean inNeedCreateUfvAGsRecord) {
    // Both active flags true.
    return YardTestUtils.createTestAllocationGroupForUfvWithRange(inUfv, inBlockRange, true, true, inNeedCreateUfvAGsRecord);
  }


  public static AllocationGroup createTestAllocationGroupForUfvWithRange(UnitFacilityVisit inUfv,
                                                                         BlockRange inBlockRange,
                                                                         boolean inAgActive,
                                                                         boolean inArActive,
                                                                         boolean inNeedCreateUfvAGsRecord) {
    // Always passes true for inUfvSameAg, so every WithRange and FullBlockRange call shares group
    // key 1000.
    return YardTestUtils.createTestAllocationGroupForUfv(inUfv, Arrays.asList(new BlockRange[]{inBlockRange}), inAgActive, inArActive, inNeedCreateUfvAGsRecord, true);
  }

  public static void removeAllAllocationRangesForBlock(Serializable inBlockGkey) {
    // Ranges are deleted by the block's name, so ranges of any group that name this block are
    // removed.
    StackBlock block = StackBlock.hydrate(inBlockGkey);
    DomainQuery ufvAgDq = QueryUtils.createDomainQuery("AllocationRange")
            .addDqPredicate(PredicateFactory.eq(InvField.AR_SEL_BLOCK, block.getAbnName()));
    HibernateApi.getInstance().deleteByDomainQuery(ufvAgDq);
    HibernateApi.getInstance().flush();
  }

  /**
   * Reset all allocationRange records for the given block by setting active flag
   *
   * @param inBlockName block name to reset allocation ranges for
   * @param inArActive  the active flag to set
   */
  public static void resetAllAllocationRangesForBlock(@NotNull String inBlockName, boolean inArActive) {

    DomainQuery dq = QueryUtils.createDomainQuery("AllocationRange")
            .addDqPredicate(PredicateFactory.eq(InvField.AR_SEL_BLOCK, inBlockName));
    // Sets the flag on each range named for this block, then flushes.
    List<AllocationRange> arList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    for (AllocationRange allocationRange : arList) {
      allocationRange.setArActive(inArActive);
    }
    HibernateApi.getInstance().flush();
  }


  public static void removeAllAllocationGroups() {
    // UFV links are deleted and flushed before the groups, so no link still refers to a group when
    // the groups are deleted.
    DomainQuery ufvAgDq = QueryUtils.createDomainQuery("UfvAllocationGroup");
    HibernateApi.getInstance().deleteByDomainQuery(ufvAgDq);
    HibernateApi.getInstance().flush();

    DomainQuery agDq = QueryUtils.createDomainQuery("AllocationGroup");
    HibernateApi.getInstance().deleteByDomainQuery(agDq);
    HibernateApi.getInstance().flush();
  }

  /**
   * Purges the current list of yard map reference points and sets the geodetic anchor orientation to the value
   * passed in.
   *
   * @param inYardBin             the yard bin owner
   * @param inYardOrientationDeg the new geo orientation anchor to set
   */
  public static void purgeYardMapReferencePointsAndSetGeodeticOrientation(@NotNull final AbstractBin inYardBin, double inYardOrientationDeg) {

    // Downcasts the bin to the yard model, deletes its reference points one by one, then sets the
    // orientation; a single flush follows.
    YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(inYardBin, YardBinModel.class);

    DomainQuery ymrpDq = QueryUtils.createDomainQuery("YardMapReferencePoint")
            .addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, yardModel.getAbnGkey()));
    HibernateApi hibernateApi = HibernateApi.getInstance();
    List list = hibernateApi.findEntitiesByDomainQuery(ymrpDq);
    for (Object entity : list) {
      hibernateApi.delete(entity, true);
    }
    yardModel.updateGeodeticAnchorOrientation(inYardOrientationDeg);

    hibernateApi.flush();
  }

  /**
   * Purges the current list of yard map reference points without changing geodetic anchor orientation
   *
   * @param inYardBin             the yard bin owner
   */
  public static void purgeYardMapReferencePoints(@NotNull final AbstractBin inYardBin) {

    YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(inYardBin, YardBinModel.class);

    DomainQuery ymrpDq = QueryUtils.createDomainQuery("YardMapReferencePoint")
            .addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, yardModel.getAbnGkey()));
    HibernateApi hibernateApi = HibernateApi.getInstance();
    List list = hibernateApi.findEntitiesByDomainQuery(ymrpDq);
    for (Object entity : list) {
      hibernateApi.delete(entity, true);
    }

    hibernateApi.flush();
  }


  /**
   * Creates new yard map reference points.  Note that this method will blindly delete any existing yard map reference
   * points in the same yard bin model as the first entry in the passed in list.  If no reference points are found in the
   * list, the method will return without doing anything.
   *
   * @param inYardMapReferencePoints the new list of reference points belonging to the yard bin model
   */
  public static void createYardMapReferencePoints(List<YardMapReferencePoint> inYardMapReferencePoints) {
    // An empty list returns at once; otherwise all points of the first entry's model are deleted,
    // then every entry is saved.
    if (!inYardMapReferencePoints.isEmpty()) {
      AbstractBin yardModel = inYardMapReferencePoints.get(0).getYmrpBinModel();
      YardTestUtils.purgeYardMapReferencePoints(yardModel);
      HibernateApi hibernateApi = HibernateApi.getInstance();
      for (YardMapReferencePoint yrp : inYardMapReferencePoints) {
        hibernateApi.save(yrp);
      }
      hibernateApi.flush();
    }
  }

  /**
   * Creates an xy shift transform
   *
   * @param inOriginTransformId id name of the yard origin transform to use
   * @param inUserContext       current user context
   * @param inYbmKey            yard bin model gkey
   * @param inOriginTransformX  x coordinate in centimeters
   * @param inOriginTransformY  y coordinate in centimeters
   * @param inRotationAngle     rotation angle in degrees
   * @return the origin transform gkey
   */
  @NotNull
  public static Serializable createOriginTransform(@NotNull String inOriginTransformId, @NotNull UserContext inUserContext,
                                                   @NotNull Serializable inYbmKey, double inOriginTransformX,
                                                   double inOriginTransformY, double inRotationAngle) {
    // The facade converts the XY point to longitude and latitude; longitude is stored as spatial x
    // and latitude as spatial y, then the facade creates or updates the transform and returns its
    // gkey.
    final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

    Point xyPoint = new GeometryFactory().createPoint(new Coordinate(inOriginTransformX, inOriginTransformY));

    final Point latLongPoint = yardBizFacade.getLonLatFromXYPointInCm(inUserContext, null, inYbmKey, xyPoint);
    Assert.assertNotNull(latLongPoint);

    final double ctsLat = latLongPoint.getY();
    final double ctsLong = latLongPoint.getX();

    FieldChanges originTransformFcs = new FieldChanges();
    originTransformFcs.setFieldChange(YardField.XYSHIFT_BIN_MODEL, inYbmKey);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_ID, inOriginTransformId);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_DESCRIPTION, "desc");
    originTransformFcs.setFieldChange(YardField.XYSHIFT_X_COORD, inOriginTransformX);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_Y_COORD, inOriginTransformY);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, ctsLong);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, ctsLat);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, inRotationAngle);

    return yardBizFacade.createOrUpdateOriginTransform(inUserContext, null, null, inYbmKey, originTransformFcs);
  }

  /**
   * Handles the setup of CraneTrack entities for Yard Bin Model
   *
   * @param inUserContext       current user context
   * @param inCraneTrackName    crane track name (e.g. T1)
   * @param inCraneTrackCoordinates the crane track coordinates as an array
   * @param inOriginTransformGkey the origin transform gkey
   * @param inTrackPlanGkey     the track plan gkey the crane track is part of
   * @return the primary key of the created CraneTrack
   */
  @NotNull
  public static Serializable createCraneTrack(@NotNull UserContext inUserContext, @NotNull String inCraneTrackName,
                                              @NotNull Coordinate[] inCraneTrackCoordinates, @NotNull Serializable inOriginTransformGkey,
                                              @NotNull Serializable inTrackPlanGkey) {
    // The coordinates become the centerline line string, and JTS needs at least two points for a
    // non-empty one; the facade then creates the track in the plan and returns its key.
    FieldChanges craneTrackFieldChanges = new FieldChanges();
    craneTrackFieldChanges.setFieldChange(BinField.ABN_NAME, inCraneTrackName);
    Geometry lineString = new GeometryFactory().createLineString(inCraneTrackCoordinates);
    craneTrackFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, lineString);
    craneTrackFieldChanges.setFieldChange(YardField.YCT_ORIGIN, inOriginTransformGkey);
    final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    return yardBizFacade.createCraneTrack(inUserContext, null, inTrackPlanGkey, craneTrackFieldChanges);
  }


  public static void purgeAllCraneTracks() {
    // Active crane tracks only, each removed through ArgoUtils.carefulDelete.
    DomainQuery dq = QueryUtils.createDomainQuery("CraneTrack");
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    List objects = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    for (Object object : objects) {
      ArgoUtils.carefulDelete(object);
    }
  }


  public static void addPbBlockToYard(String inPbBlockName, int inNumOfPBs, Runnable inRunAfterLayout) throws BizViolation {
    // Order: bollards for existing berths, the buffers block and its vertex chain, bollard and
    // waterside links to the nearest buffer vertex, QC blocks through the quay centre, then path
    // spaces, the PRIMARY matrix and the caller's Runnable. No berth is created here, so without
    // berths there are no bollards and QC blocks stay unlinked.
    List<BerthMarker> bollards = createDefaultBollards();
    StackBlock parallelBuffersBlock = createAndLayoutParallelBuffersBlock(inPbBlockName, inNumOfPBs, bollards);
    List<GraphVertex> pbVertices = createVerticesForParallelBuffers(parallelBuffersBlock);

    // update and get graph
    updateGraphForBollardsAndVertices(bollards, pbVertices);
    List<GraphVertex> wsVertices = getWatersideTzVertices();
    updateGraphForTwoSetsOfVertices(wsVertices, pbVertices);
    Point quayCenterPoint = calculateQuayCenterPoint(bollards);
    setupVerticesAndBinPaths(pbVertices, quayCenterPoint);

    YardBinModel model = getYardBinModel();
    IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
    manager.generateYardPathSpaces(model);

    IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
    graphPathMatrixManager.dropGraph(model, "PRIMARY");
    graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
    if (inRunAfterLayout != null) {
      inRunAfterLayout.run();
    }
  }

  /**
   * False for null, for a bin that does not downcast to StackBlock, or for a block type not in
   * inBlockTypes; the last two cases log why.
   */
  private static boolean isBlockTypeSupported(@Nullable AbstractBin inBin, YardBlockTypeEnum... inBlockTypes) {
    if (inBin == null) {
      return false;
    }
    StackBlock stackBlock = StackBlock.downcast(inBin);
    if (stackBlock == null) {
      LOGGER.warn("Stowage block is null for " + inBin.getAbnName());
      return false;
    }
    if (!Arrays.asList(inBlockTypes).contains(stackBlock.getAyblkBlockType())) {
      LOGGER.info("Block type not supported" + stackBlock.getAyblkBlockType());
      return false;
    }
    return true;
  }

  private static RoutingPoint getDefaultRoutingPoint() {
    return RoutingPoint.findOrCreateRoutingPoint(ROUTING_POINT_ID, ROUTING_POINT_UN);
  }

  private static IYardInventoryFinder getYardInventoryFinder() {
    return (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
  }

  private static UnitManager getUnitManager() {
    return (UnitManager) Roastery.getBean("unitManager");
  }

  private static IYardManager getYardManager() {
    return (IYardManager) Roastery.getBean("yardManager");
  }

  private static UserContext getGlobalUserContext() {
    // Context with gkey 0 and the global user id, used for the first transaction of
    // initYardTestScope.
    return UserContextUtils.createUserContext(0L, USER_ID_GLOBAL);
  }

  /**
   * Public so callers can log through it; the static block below sets its level to DEBUG.
   */
  public static final Logger LOGGER = Logger.getLogger(YardTestUtils.class);

  static {
    LOGGER.setLevel(Level.DEBUG);
  }
}
