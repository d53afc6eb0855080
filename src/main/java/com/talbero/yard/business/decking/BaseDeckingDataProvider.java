/*
 * Supplies a yard decking solver with per-container and per-stack data, which it reads from a
 * decking data accessor obtained from the portal application context. initDataProvider fills
 * _deckingContainerProperties, with one DeckingContainer per UFV key, and builds the stack data.
 * After that, the many per-UFV getters answer by looking up that map. getStackPositionablesData
 * walks a stack's positionables to fill StackInfo counters and to propagate overhang tiers into
 * neighbouring stacks, which are found by row offset in _stackInfos. Subclasses supply allocation
 * groups and strategy enforcement, and they can override the row/column range hooks, which here
 * return fixed values.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.util.InventoryHelper;
import com.talbero.external.optimization.AbstractDataProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.portal.api.IConfigurationProvider;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.allocations.YardAllocationHelper;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base: subclasses must implement getListOfDeckngAllocationGroupsForContainer and
 * isDefaultStrategySetEnforced, and may override the protected hooks such as
 * populateRowMinRowMaxForUfv, getPreferredRowForDCntr and shouldConsiderPartial45Overhang.
 */
public abstract class BaseDeckingDataProvider extends AbstractDataProvider implements IYardDeckerDataProvider {
  /**
   * A subset of _positionablesForFetchWIs: getStackPositionablesData checks it only for
   * positionables already found in the fetch set, and counts those as imminent fetches.
   */
  protected Set<IPositionable> _positionablesForFetchYardTrafficWIs = new HashSet<>();
  /**
   * Positionables found in this set add a fetch move to their stack's counters in
   * getStackPositionablesData.
   */
  protected Set<IPositionable> _positionablesForFetchWIs = new HashSet<>();

  /**
   * UFV keys being decked; getStackPositionablesData skips work instructions for these UFVs when
   * tracking the highest occupied tier, so a planned put of a decked unit does not raise the
   * stack.
   */
  protected List<Long> _deckingUfvKeys;
  /**
   * Allocation groups per UFV key; a key with no entry makes isStackInAllocationRangeForUfv return
   * false.
   */
  protected Map<Long, List<DeckingAllocationGroup>> _deckingAllocationProperties = new HashMap<>();
  private final IYardDeckingDataAccessor _yardDeckingDataAccessor;
  /**
   * Insertion-ordered map from UFV key to its DeckingContainer, filled by populateDeckingUfv; the
   * per-UFV getters below read from it.
   */
  protected Map<Long, DeckingContainer> _deckingContainerProperties = new LinkedHashMap<>();
  protected static final String DEFINE_CONTAINER_LOG_PREFIX = "Define container ";
  /**
   * Every stack that getOffsetStack can return as an overhang neighbour; it is scanned linearly by
   * row and column.
   */
  protected StackInfo[] _stackInfos;

  private static final Logger LOGGER = Logger.getLogger(BaseDeckingDataProvider.class);
  private static final String POSITIONABLE_LOG_PREFIX = "Positionable ";
  /**
   * Nominal heights in centimetres strictly above this value are counted as high cube in stack
   * counters; a height equal to it counts as non-high-cube.
   */
  private static final long HI_CUBE_THRESHOLD = 264L;

  /**
   * Constructor
   */
  public BaseDeckingDataProvider() {
    // The accessor is resolved once per provider instance, and all later data lookups go through
    // the same object.
    IYardDeckingDataAccessorProvider dataAccessorProvider =
        (IYardDeckingDataAccessorProvider) PortalApplicationContext.getBean("yardDeckingDataAccessorProvider");
    _yardDeckingDataAccessor = dataAccessorProvider.getYardDeckingDataAccessor();
  }

  @Override
  public Map<Long, DeckingContainer> getDeckingContainerProperties() {
    return _deckingContainerProperties;
  }

  @Override
  public double getDeckingContainerHeightCm(Long inUfvKey) {
    // These getters dereference the map entry directly, so the UFV key must have been populated
    // through populateDeckingUfv first.
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getHeightCm();
  }

  @Override
  public double getDeckingContainerWeight(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getWeight();
  }

  @Override
  public EquipNominalLengthEnum getDeckingUfvNominalLength(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getNomLength();
  }

  @Override
  public EquipBasicLengthEnum getDeckingContainerBasicLength(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getBasicLen();
  }

  @Override
  public String getDeckingUfvNextPlanPosName(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getNextPlanPosName();
  }

  @Override
  public LocTypeEnum getDeckingContainerOutboundMode(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getOutboundMode();
  }

  @Override
  public UnitCategoryEnum getDeckingContainerCategory(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getCategory();
  }

  @Override
  public String getDeckingUfvStackingFactor(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getStackingFactor();
  }

  @Override
  public String getDeckingUfvSectionFactor(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getSectionFactor();
  }

  @Override
  public Date getDeckingContainerMoveTime(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getMoveTime();
  }

  @Override
  public boolean getDeckingUfvIsReefer(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.isReefer();

  }

  @Override
  public boolean getDeckingUfvIsEmpty(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.isEmpty();
  }

  @Override
  public Serializable getDeckingUfvCurStackKey(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getCurStackKey();
  }

  @Override
  public String getDeckingUfvCurStackName(Long inUfvKey) {
    DeckingContainer dkCntr = _deckingContainerProperties.get(inUfvKey);
    return dkCntr.getCurStackName();
  }

  @Override
  public boolean isStackInRange(long inStackRowIndex,
                                long inStackColumnIndex,
                                Long inDeckingUfvKey) {
    DeckingContainer dCntr = _deckingContainerProperties.get(inDeckingUfvKey);
    // Rows are checked against the container's own decking row range, and columns against the
    // provider-wide column range; with the base getRangeMinColumn and getRangeMaxColumn both
    // returning 0, only column index 0 passes unless a subclass overrides them.
    return (inStackRowIndex >= dCntr.getDeckingRangeRowMin() &&
            inStackRowIndex <= dCntr.getDeckingRangeRowMax() &&
            inStackColumnIndex >= getRangeMinColumn() && inStackColumnIndex <= getRangeMaxColumn());

  }

  protected DeckingSlot createDeckingSlot(@NotNull StackInfo inStackInfo, @Nullable Long inTier, boolean inIsInAllocationRange) {
    return new DeckingSlot(inStackInfo, inTier, inIsInAllocationRange);
  }

  @Nullable
  protected DeckingSlot determineDeckingContainerSlot(@NotNull IDeckingContainer inContainerToDeck, StackInfo[] inStackInfos) {
    List<StackInfo> currentStackInfos;
    DeckingSlot deckingContainerSlot;

    if (inContainerToDeck.getCurStackKey() == null) {
      deckingContainerSlot = null;
    } else {
      // A negative preferred row index means none is set, so the container's current stack is used
      // instead.
      if (getSolveContext().getPreferredRowIndex() >= 0) {
        currentStackInfos = Arrays.stream(inStackInfos)
            .filter(stackInfo -> stackInfo.getRowIndex() == getSolveContext().getPreferredRowIndex())
            .collect(Collectors.toList());
        // The preferred row is recorded on the container even when no stack exists in that row.
        inContainerToDeck.updatePreferredRowIndex((long) getSolveContext().getPreferredRowIndex());

        // Use the first stack of the preferred row as the container's stack
        if (inContainerToDeck instanceof DeckingContainer && !currentStackInfos.isEmpty()) {
          ((DeckingContainer) (inContainerToDeck)).setStackGkey((Long) currentStackInfos.get(0).getGKey());
        }
      } else {
        // Stack gkeys and the current stack key are both cast to Long and compared by value, so
        // both must actually be Long.
        currentStackInfos = Arrays.stream(inStackInfos)
            .filter(stackInfo -> ((Long) stackInfo.getGKey()).longValue()
                == ((Long) inContainerToDeck.getCurStackKey()).longValue()).collect(Collectors.toList());
      }

      if (!currentStackInfos.isEmpty()) {
        // The slot is built on the first matching stack at the container's current tier, with no
        // allocation-range flag, unlike createDeckingSlot.
        deckingContainerSlot = new DeckingSlot(currentStackInfos.get(0), inContainerToDeck.getCurStackTier());

        // Section and block keys come from the container's current stack key, not from the
        // candidate stack, so in the preferred-row case they still describe the container's
        // existing location.
        Long stackGkey = (Long) inContainerToDeck.getCurStackKey();

        Tuple<Long, Long> sectionAndBlockKeys = getParentBinGkeys(stackGkey, _yardDeckingDataAccessor);

        // The tuple is read as first = section gkey and second = block gkey.
        deckingContainerSlot.setSectionGkey(sectionAndBlockKeys.getFirst());
        deckingContainerSlot.setBlockGkey(sectionAndBlockKeys.getSecond());
      } else {
        deckingContainerSlot = null;
      }
    }
    return deckingContainerSlot;
  }

  /**
   * Init data provider
   */
  @Override
  public void initDataProvider() {
    // Container properties are populated first, then the block range, then the stack and section
    // data.
    populateDeckingUfvAndItsProperties();
    populateBlockRange();
    buildStackAndSectionData();
  }

  @NotNull
  protected IYardDeckingDataAccessor getYardDeckingDataAccessor() {
    return _yardDeckingDataAccessor;
  }


  /**
   * Base version does not use config params
   */
  @Override
  public Map<String, Map<LocTypeEnum, Map<String, String>>> prepareDeckingParamMaps(List<Long> inDeckingUfvList, IConfigurationProvider inConfigProvider) {
    return Collections.emptyMap();
  }

  /**
   * Returns true if Stack is in allocation range
   */
  @Override
  public boolean isStackInAllocationRangeForUfv(Long inUfvGkey, StackInfo inStackInfo) {
    // Delegates the range test to the yard allocation helper with the UFV's allocation groups, a
    // fixed 0L argument and the subclass's strategy-enforcement flag; a stack outside the range is
    // logged as a warning but only reported, not removed.
    List<DeckingAllocationGroup> dagList = _deckingAllocationProperties.get(inUfvGkey);
    if (dagList != null) {
      YardAllocationHelper helper = (YardAllocationHelper) Roastery.getBean("yardAllocationHelper");
      boolean isInAllocationrange = helper.checkSlotInAllocation(_deckingAllocationProperties.get(inUfvGkey), inStackInfo, 0L, isDefaultStrategySetEnforced());
      if (!isInAllocationrange) {
        LOGGER.warn("Stack outside allocation range for unit " + inUfvGkey + ", skipping:" + inStackInfo.getName());
      }
      return isInAllocationrange;
    }
    // A missing group list is treated as not in range, so the UFV cannot use any stack.
    LOGGER.error("List of decking allocation groups for unit " + inUfvGkey + " is null");
    return false;
  }

  @Override
  public DeckingContainer getDeckingContainerByKey(Long inCntrKey) {
    return _deckingContainerProperties.get(inCntrKey);
  }

  @Override
  public boolean isConsideringAllocations(IDeckingContainer inDCntr) {
    // The base provider applies allocation checks to every container.
    return true;
  }

  @Override
  public TimeFrame getTimeFrame() {
    return getSolveContext().getTimeFrame();
  }

  /**
   * Output contents of a collections to a logger in multiple rows
   */
  @Override
  public void outputFormattedArrayLog(Collection inNames, Logger inLogger) {
    // Names are joined with a leading space each, and a debug line is emitted every 20 names. For
    // example, 45 names give lines of 20, 20 and 5.
    int numColumns = 20;
    int strPos = 0;
    StringBuilder str = new StringBuilder();

    for (Object name : inNames) {
      str.append(" ").append(name);
      strPos++;
      if (strPos == numColumns) {
        inLogger.debug(str);
        strPos = 0;
        str = new StringBuilder();
      }
    }
    // The remaining names from the last partial row are logged here.
    if (strPos < numColumns) {
      inLogger.debug(str);
    }
  }

  protected boolean isDeckingInAscBlock() {
    return true;
  }

  protected IYardDeckerSolveContext getSolveContext() {
    // Relies on the problem solver's context being an IYardDeckerSolveContext; any other type
    // fails the cast.
    return (IYardDeckerSolveContext) getProblemSolver().getSolveContext();
  }


  @Override
  public boolean getUseExtendedLogging() {
    return getSolveContext().getUseExtendedLogging();
  }

  /**
   * Adds the decking allocation groups for the context container when none are assigned yet
   */
  protected void addDeckingAllocations(@NotNull DeckingProblemData inProblemData, @NotNull List<StackInfo> inStackInfos) {
    // Allocation groups are fetched only when the container has no allocation group keys and the
    // problem data holds no groups yet; otherwise the existing groups are left unchanged.
    IDeckingContainer dCntr = inProblemData.getContainerForDecking();
    if (dCntr == null) {
      LOGGER.error(" NULL container in DeckingProblemData");
      return;
    }
    List<Long> agKeyList = dCntr.getAllocationGroupKeys();
    List<DeckingAllocationGroup> dagList = inProblemData.getAllocationGroupList();
    if (agKeyList.isEmpty() && dagList.isEmpty()) {
      dagList = getListOfDeckngAllocationGroupsForContainer(dCntr.getUfvGkey(), inStackInfos);
      inProblemData.appendToAllocationGroupList(dagList);
      return;
    }
  }


  /**
   * Populate data for a container to be decked
   */
  protected void populateDeckingUfv(Long inUfvGkey) {
    // A UFV without a positionable is logged and skipped, so it gets no entry in
    // _deckingContainerProperties.
    IPositionable ufvPositionable = getYardDeckingDataAccessor().getUfvPositionable(inUfvGkey);
    if (ufvPositionable == null) {
      LOGGER.error("populateDeckingUfv: null positionable for UFV gkey " + inUfvGkey);
      return;
    }
    DeckingContainer deckingContainer = createDeckingContainerForUfv(ufvPositionable);
    ValueObject vao = ufvPositionable.getValueObject();
    TankRailTypeEnum tankRailType = (TankRailTypeEnum) vao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
    LocPosition locPos = (LocPosition) vao.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION);
    String curPosStr = locPos != null ? locPos.getPosName() : "null";
    String unitId = vao.getFieldString(UnitField.UFV_UNIT_ID);
    EquipIsoGroupEnum isoGroup = (EquipIsoGroupEnum) vao.getFieldValue(UnitField.UNIT_EQ_ISO_GROUP);
    InventoryHelper inventoryHelper = (InventoryHelper) Roastery.getBean("inventoryHelper");
    // A missing ISO group counts as not a tank, so the tank rail type is only reported for tanks.
    boolean isTank = isoGroup == null ? false : inventoryHelper.isEquipTypeTank(isoGroup);
    String tankStr;
    if (isTank) {
      String railTypeStr = tankRailType != null ? tankRailType.toString() : "null";
      tankStr = "is TANK; rail type is " + railTypeStr;
    } else {
      tankStr = "is not a TANK";
    }
    // The tank details are read only for this debug line; the DeckingContainer itself takes its
    // tank rail type inside createDeckingContainerForUfv.
    LOGGER.debug(DEFINE_CONTAINER_LOG_PREFIX + unitId + ",  Current pos " + curPosStr + "; " + tankStr);
    _deckingContainerProperties.put(inUfvGkey, deckingContainer);
  }

  @NotNull
  DeckingContainer createDeckingContainerForUfv(@NotNull IPositionable inUfvPositionable) {
    // Gathers every DeckingContainer property from the UFV's value object plus accessor lookups.
    // Missing values fall back as follows: weight to 0, height to 0 cm, and the reefer, hazard,
    // OOG and open-top flags to false. The empty flag is true only for freight kind MTY.
    ValueObject posVO = inUfvPositionable.getValueObject();
    Long ufvGkey = (Long) inUfvPositionable.getUfvGkey();

    EquipNominalHeightEnum eHgt = (EquipNominalHeightEnum) posVO.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT);
    String deckingUfvNextPlanPosName = getNextPlanPosNameForUfv(ufvGkey);
    //find and fill container properties
    Long obCarrierVisitKey = (Long) posVO.getFieldValue(UnitField.UFV_INTENDED_OB_CV);
    LocTypeEnum outboundMode =
        (LocTypeEnum) posVO.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
    // Move time, outbound ETD and the vessel-time flag stay null/false when no move time can be
    // determined for the outbound mode.
    ContainerMoveTimeData moveTimeData = getCntrMoveTimeData(inUfvPositionable, outboundMode);
    Date moveTime = null;
    Date obCarrierETD = null;
    boolean isMoveTimeDetectedFromVesselTime = false;
    if (moveTimeData != null) {
      moveTime = moveTimeData.getMoveTime();
      obCarrierETD = moveTimeData.getObCvETD();
      isMoveTimeDetectedFromVesselTime = moveTimeData.isMoveTimeBasedOnVesselTime();
    }
    FreightKindEnum freightKind =
        (FreightKindEnum) posVO.getFieldValue(UnitField.UFV_FREIGHT_KIND);
    Long curStackKey = posVO.getFieldLong(UnitField.UFV_POS_BIN);
    // Get other properties
    Long curStackTier = (Long) posVO.getFieldValue(UnitField.UFV_POS_TIER);
    String curStackName = getYardDeckingDataAccessor().getStackName(curStackKey);
    // The provider-wide row range is the default, and a non-null range from
    // populateRowMinRowMaxForUfv replaces it; the base hook always returns a range, so only an
    // override returning null keeps the default.
    long minRow = getRangeMinRow();
    long maxRow = getRangeMaxRow();
    RowColumnRange range = populateRowMinRowMaxForUfv(inUfvPositionable);
    if (range != null) {
      minRow = range.getMinRow();
      maxRow = range.getMaxRow();
    }

    Long plannedStackKey = getNextPlannedStackKeyForUfv(ufvGkey);
    Double weightValue = posVO.getFieldDouble(UnitField.UFV_GOODS_AND_CTR_WT_KG);
    double weight = weightValue != null ? weightValue.doubleValue() : 0;
    String unitId = posVO.getFieldString(UnitField.UFV_UNIT_ID);
    EquipNominalLengthEnum nomLength = (EquipNominalLengthEnum) posVO.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
    EquipNominalHeightEnum nomHeight = (EquipNominalHeightEnum) posVO.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT);
    Boolean isReeferValue = (Boolean) posVO.getFieldValue(UnitField.UFV_REQUIRES_POWER);
    Boolean isHazardValue = (Boolean) posVO.getFieldValue(UnitField.UFV_IS_HAZARDS);
    boolean isReefer = isReeferValue != null ? isReeferValue : false;
    boolean isHazard = isHazardValue != null ? isHazardValue : false;

    EquipRfrTypeEnum eqRfrType = (EquipRfrTypeEnum) posVO.getFieldValue(UnitField.UFV_UNIT_EQ_RFR_TYPE);
    EquipIsoGroupEnum isoGroup = (EquipIsoGroupEnum) posVO.getFieldValue(UnitField.UNIT_EQ_ISO_GROUP);
    Boolean isOogValue = (Boolean) posVO.getFieldValue(UnitField.UFV_IS_OOG);
    boolean isOOg = isOogValue != null ? isOogValue : false;
    TankRailTypeEnum tankRailTypeEnum = (TankRailTypeEnum) posVO.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
    EquipBasicLengthEnum basicLength = (EquipBasicLengthEnum) posVO.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);
    String stackingFactor = posVO.getFieldString(InventoryField.UFV_STACKING_FACTOR);
    String sectionFactor = posVO.getFieldString(InventoryField.UFV_SECTION_FACTOR);
    DoorDirectionEnum doorDirection = (DoorDirectionEnum) posVO.getFieldValue(UnitField.UFV_DOOR_DIRECTION);
    UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum) posVO.getFieldValue(UnitField.UFV_CATEGORY);
    // Boolean.TRUE.equals treats both null and false as not open-top.
    boolean isOpenTop = Boolean.TRUE.equals(posVO.getFieldValue(UnitField.UFV_PRIMARY_EQ_IS_OPEN));
    return new DeckingContainer(ufvGkey,
                                unitId,
                                basicLength,
                                nomLength,
                                nomHeight,
                                eHgt != null ? eHgt.getValueInUnits(LengthUnitEnum.CENTIMETERS) : 0,
                                deckingUfvNextPlanPosName,
                                isReefer,
                                isHazard,
                                obCarrierVisitKey,
                                outboundMode,
                                stackingFactor,
                                sectionFactor,
                                moveTime,
                                obCarrierETD,
                                isMoveTimeDetectedFromVesselTime,
                                weight,
                                FreightKindEnum.MTY.equals(freightKind),
                                curStackKey,
                                curStackTier,
                                curStackName,
                                minRow,
                                maxRow,
                                getPreferredRowForDCntr(ufvGkey),
                                plannedStackKey,
                                eqRfrType,
                                isoGroup,
                                doorDirection,
                                isOOg,
                                tankRailTypeEnum,
                                unitCategoryEnum,
                                isOpenTop);
  }

  protected Long getNextPlannedStackKeyForUfv(Long inUfvGkey) {
    return getYardDeckingDataAccessor().getNextPlanStackKey(inUfvGkey);
  }

  ContainerMoveTimeData getCntrMoveTimeData(@NotNull IPositionable inUfvPositionable, LocTypeEnum inObMode) {
    // VESSEL goes straight to the vessel lookup. TRUCK uses the delivery appointment when one is
    // set and otherwise also falls through to the vessel lookup. Any other mode, including null,
    // yields no move time.
    if (inObMode == LocTypeEnum.VESSEL) {
      // vessel move time is looked up below
    } else if (inObMode == LocTypeEnum.TRUCK) {
      Date dlvTimeAppntmnt = (Date) inUfvPositionable.getValueObject().getFieldValue(UnitField.UFV_DLV_TIME_APPNTMNT);
      if (dlvTimeAppntmnt != null) {
        // A truck appointment carries no ETD and is not marked as vessel-based.
        return new ContainerMoveTimeData(dlvTimeAppntmnt, null, false);
      }
    } else {
      return null;
    }
    // The vessel lookup needs the yard key from the thread's user context; without one no move
    // time is returned.
    Long yardKey = getYardKey();
    if (yardKey != null) {
      return getCntrVesselMoveTimeData(inUfvPositionable, yardKey);
    }
    return null;
  }

  private ContainerMoveTimeData getCntrVesselMoveTimeData(@NotNull IPositionable inUfvPositionable, Long inYardKey) {
    // Without an intended outbound carrier visit there is nothing to look up, so the result is
    // null.
    Long cvCvdGkey = (Long) inUfvPositionable.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CVD);
    if (cvCvdGkey == null) {
      return null;
    }
    // The accessor's per-UFV vessel move time is preferred; the carrier visit's start-work time
    // and then its ETA are only fallbacks, and both carry the visit's ETD and are flagged as
    // vessel-based.
    ContainerMoveTimeData cntrVesselMoveTimeDataFromUfv = getCntrVesselMoveTimeDataFromUfv((Long) inUfvPositionable.getUfvGkey(), inYardKey, cvCvdGkey);
    if (cntrVesselMoveTimeDataFromUfv != null) {
      return cntrVesselMoveTimeDataFromUfv;
    }
    //Fall back to the carrier visit start work time, then ETA
    Date startWorkTime = getYardDeckingDataAccessor().getCarrierVisitStartWorkTime(cvCvdGkey);
    Date obCvETD = getYardDeckingDataAccessor().getCarrierVisitETD(cvCvdGkey);
    if (startWorkTime != null) {
      return new ContainerMoveTimeData(startWorkTime, obCvETD, true);
    }
    Date eta = getYardDeckingDataAccessor().getCarrierVisitETA(cvCvdGkey);
    if (eta != null) {
      return new ContainerMoveTimeData(eta, obCvETD, true);
    }
    return null;
  }

  protected Long getYardKey() {
    // Returns null when the current thread has no user context.
    UserContext userContext = ContextHelper.getThreadUserContext();
    if (userContext != null) {
      return (Long) ContextHelper.getYardKey(userContext);
    }
    return null;
  }

  protected StackPosData getStackPositionablesData(StackInfo inStackInfo, List<IPositionable> inPositionables) {
    // Walks the positionables in list order, which is assumed to run bottom to top, and updates
    // inStackInfo's counters and overhang neighbours as it goes. The returned StackPosData
    // describes the last positionable seen and the running height sum.
    long highestTierOccupied = 0;
    IPositionable highestTierPos = null;
    long highestTierHeight = 0;
    EquipNominalLengthEnum highestTierNominalLength = EquipNominalLengthEnum.NOM20;
    IPositionable lowestPutWIPos = null;
    long prevTier = 0;
    for (IPositionable pos : inPositionables) {
      boolean itIsWiBeingDecked = pos.isWorkInstruction() && _deckingUfvKeys.contains(pos.getUfvGkey());
      Long posTier = getPosTier(pos);
      // A decked UFV's own put instruction, or a positionable without a tier, keeps the previous
      // occupied tier.
      if (!itIsWiBeingDecked && posTier != null) {
        highestTierOccupied = posTier;
      }
      // A jump of more than one tier between consecutive entries marks a hole. For example, tiers
      // 1 then 3 give 3 − 1 = 2 > 1; and since prevTier starts at 0, a first entry at tier 2 also
      // counts as a hole.
      if (highestTierOccupied - prevTier > 1) {
        inStackInfo.setHasHoles(true);
      }
      long posHeightCm = (long) getPosNominalHeightCm(pos);
      EquipNominalLengthEnum posNominalLength = getPosNominalLength(pos);
      // Heights are summed over every positionable, including skipped work instructions, so the
      // height includes planned puts.
      highestTierHeight += posHeightCm;
      highestTierPos = pos;
      highestTierNominalLength = posNominalLength;
      // Each entry is pushed to its overhang neighbours before the counters are updated, using the
      // running tier and height at this point.
      updateHangeeStacksData(posNominalLength, inStackInfo, highestTierOccupied, highestTierHeight, highestTierPos);
      //update stack counters
      inStackInfo.appendNominalLengthCount(posNominalLength);
      String sectionFactor = pos.getValueObject().getFieldString(InventoryField.UFV_SECTION_FACTOR);
      if (sectionFactor != null) {
        inStackInfo.appendSectionFactorCount(sectionFactor);
      }
      if (posHeightCm > HI_CUBE_THRESHOLD) {
        inStackInfo.incrementHCCount();
      } else {
        inStackInfo.incrementNonHCCount();
      }
      if (pos.isWorkInstruction()) {
        // Being overwritten on each work instruction, this ends up as the last work instruction in
        // list order.
        lowestPutWIPos = pos;
        inStackInfo.incrementMovesPut();
        if (workInstructionShouldBeConsideredInYardTraffic(pos)) {
          inStackInfo.incrementMovesImminentPut();
        }
      }
      if (_positionablesForFetchWIs.contains(pos)) {
        inStackInfo.incrementMovesFetch();
        if (_positionablesForFetchYardTrafficWIs.contains(pos)) {
          inStackInfo.incrementMovesImminentFetch();
        }
      }
      // prevTier follows highestTierOccupied, so a skipped entry compares against the last counted
      // tier.
      prevTier = highestTierOccupied;
    }
    StackPosData stackPosData = new StackPosData();
    stackPosData._highestTierPos = highestTierPos;
    stackPosData._lowestPutWIPos = lowestPutWIPos;
    stackPosData._highestTierOccupied = highestTierOccupied;
    stackPosData._highestTierHeight = highestTierHeight;
    stackPosData._highestTierNominalLength = highestTierNominalLength;
    return stackPosData;
  }

  private static boolean workInstructionShouldBeConsideredInYardTraffic(@NotNull IPositionable inPos) {
    // Returns false when any of the four move flags is absent; otherwise a work instruction counts
    // as yard traffic if it is imminent, almost imminent, executable or dispatched.
    if (!inPos.isWorkInstruction()) {
      return false;
    }
    Boolean isImminent = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_IS_IMMINENT_MOVE);
    Boolean isAlmostImminent = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_IMMINENT);
    Boolean isExecutable = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_IS_EXECUTABLE);
    Boolean isDispatched = (Boolean) inPos.getValueObject().getFieldValue(MovesField.WI_EC_STATE_DISPATCH);
    if (isImminent == null || isAlmostImminent == null || isDispatched == null || isExecutable == null) {
      return false;
    }
    return (isImminent || isAlmostImminent || isExecutable || isDispatched);
  }

  private static double getPosNominalHeightCm(@NotNull IPositionable inPos) {
    // Reads the equipment type height, not the UFV nominal height field that
    // createDeckingContainerForUfv uses.
    EquipNominalHeightEnum eHgt = (EquipNominalHeightEnum) inPos.getValueObject().getFieldValue(UnitField.EQ_EQTYPE_HEIGHT);
    return eHgt.getValueInUnits(LengthUnitEnum.CENTIMETERS);
  }

  private static EquipNominalLengthEnum getPosNominalLength(@NotNull IPositionable inPos) {
    return (EquipNominalLengthEnum) inPos.getValueObject().getFieldValue(UnitField.EQ_NOMINAL_LENGTH);
  }

  private ContainerMoveTimeData getCntrVesselMoveTimeDataFromUfv(Long inUfvGkey, Long inYardKey, Long inCvCvdGkey) {
    return getYardDeckingDataAccessor().getCntrVesselMoveTimeData(inUfvGkey, inYardKey, inCvCvdGkey);
  }

  protected String getNextPlanPosNameForUfv(Long inUfvGkey) {
    return getYardDeckingDataAccessor().getNextPlanPosName(inUfvGkey);
  }

  /**
   * The base provider gives every container preferred row 0.
   */
  protected long getPreferredRowForDCntr(Serializable inDeckingUfvKey) {
    return 0;
  }

  /**
   * The base provider gives every UFV an all-zero row/column range.
   */
  protected RowColumnRange populateRowMinRowMaxForUfv(@NotNull IPositionable inUfvPositionable) {
    return new RowColumnRange(0, 0, 0, 0);
  }

  private Long getPosTier(@NotNull IPositionable inPos) {
    // Returns null, with an error log, when the tier field is absent or the positionable is
    // neither a UFV nor a work instruction.
    Long theTier = null;
    if (inPos.isUfv()) {
      theTier = (Long) inPos.getValueObject().getFieldValue(UnitField.UFV_POS_TIER);
      if (theTier == null) {
        LOGGER.error(POSITIONABLE_LOG_PREFIX + inPos + " (UFV) does not have UFV_POS_TIER field");
      }
    } else if (inPos.isWorkInstruction()) {
      theTier = (Long) inPos.getValueObject().getFieldValue(UnitField.WI_POS_TIER);
      if (theTier == null) {
        LOGGER.error(POSITIONABLE_LOG_PREFIX + inPos + " (WI) does not have WI_POS_TIER field");
      }
    } else {
      LOGGER.error(POSITIONABLE_LOG_PREFIX + inPos + " is neither UFV nor WI");
    }
    return theTier;
  }

  @Override
  public int getRangeMinColumn() {
    return 0;
  }

  @Override
  public int getRangeMaxColumn() {
    return 0;
  }

  private void updateHangeeStacksData(EquipNominalLengthEnum inNomLen,
                                      StackInfo inStackInfo,
                                      long inHighestTierOccupied,
                                      long inHighestTierHeight,
                                      IPositionable inPos) {
    // A 20-foot unit overhangs no neighbour. A 24-, 30- or 40-foot unit updates the first
    // neighbour, and a 45-, 48- or 53-foot unit updates the first two. Any other length, including
    // null, changes nothing.
    if (EquipNominalLengthEnum.NOM20.equals(inNomLen)) {
      // no over hangee ranges
    } else if (EquipNominalLengthEnum.NOM24.equals(inNomLen) ||
      EquipNominalLengthEnum.NOM30.equals(inNomLen) ||
      EquipNominalLengthEnum.NOM40.equals(inNomLen)) {
      // 1 overhang
      StackInfo hangeeInfo = getOverhangeeStack(inStackInfo, 1);
      if (hangeeInfo != null) {
        updateOneHangeeStackInfo(inNomLen, hangeeInfo, inHighestTierOccupied, inHighestTierHeight, inPos);
      }
    } else if (EquipNominalLengthEnum.NOM45.equals(inNomLen) ||
      EquipNominalLengthEnum.NOM48.equals(inNomLen) ||
      EquipNominalLengthEnum.NOM53.equals(inNomLen)) {
      updateTwoHangeeStackInfos(inStackInfo, inNomLen, inHighestTierOccupied, inHighestTierHeight, inPos);
    }
  }

  private static void updateOneHangeeStackInfo(EquipNominalLengthEnum inNomLen,
                                               @NotNull StackInfo inHangeeStackInfo,
                                               long inHighestTierOccupied,
                                               long inHighestTierHeight,
                                               IPositionable inPos) {
    // A neighbour is only raised, never lowered: it takes this unit's tier, height and length only
    // when the tier is above its current top tier, and it is then marked as hung into.
    if (inHighestTierOccupied > inHangeeStackInfo.getTopTier()) {
      inHangeeStackInfo.setTopTierPos(inPos);
      inHangeeStackInfo.setTopTierCntrNominalLength(inNomLen);
      inHangeeStackInfo.setTopTier(inHighestTierOccupied);
      inHangeeStackInfo.setHeight(inHighestTierHeight);
      inHangeeStackInfo.setHungInto(true);
    }
  }

  private void updateTwoHangeeStackInfos(StackInfo inStackInfo,
                                         EquipNominalLengthEnum inNomLen,
                                         long inHighestTierOccupied,
                                         long inHighestTierHeight,
                                         IPositionable inPos) {
    // 2 overhang ranges
    StackInfo hangeeInfo = getOverhangeeStack(inStackInfo, 1);
    if (hangeeInfo != null) {
      updateOneHangeeStackInfo(inNomLen, hangeeInfo, inHighestTierOccupied, inHighestTierHeight, inPos);
    }
    // The second neighbour is only returned when partial overhang is respected, see
    // getOverhangeeStack.
    hangeeInfo = getOverhangeeStack(inStackInfo, 2);
    if (hangeeInfo != null) {
      updateOneHangeeStackInfo(inNomLen, hangeeInfo, inHighestTierOccupied, inHighestTierHeight, inPos);
    }

  }

  private StackInfo getOverhangeeStack(@NotNull StackInfo inStackInfo, int inOverhangOrder) {
    // Only orders 1 to 4 are meaningful, and orders above 1 also require
    // shouldConsiderPartial45Overhang. A non-null neighbour already stored on the StackInfo for
    // that order is returned without scanning.
    if (inOverhangOrder > 4) {
      return null;
    }
    if (inOverhangOrder > 1 && !shouldConsiderPartial45Overhang()) {
      return null;
    }
    if (inStackInfo.getOverhangeeStack(inOverhangOrder) != null) {
      return inStackInfo.getOverhangeeStack(inOverhangOrder);
    }
    char extendChar = getExtendCharForStack(inStackInfo);
    // only consider 45 extend lanes (A/D)
    int offset;
    // An 'A' extend direction looks toward higher row indices (offset +1), and any other looks
    // toward lower ones (offset −1).
    if (extendChar == 'A') {
      offset = 1;
    } else {
      offset = -1;
    }
    if (offset != 0) {
      StackInfo resultStack = getOffsetStack(inOverhangOrder, offset, inStackInfo.getRowIndex(), inStackInfo.getColumnIndex());
      // The lookup result is stored on the stack for this order, even when it is null.
      inStackInfo.setOverhangeeStack(inOverhangOrder, resultStack);
      return resultStack;
    }
    return null;
  }

  private StackInfo getOffsetStack(int inOverhangIndex, int inOffset, long inRow, long inColumn) {
    int rowIndex;
    // Orders 1 and 2 step one and two rows in the offset direction, and orders 3 and 4 step the
    // same distances the other way. For example, row 5 with offset −1 gives rows 4, 3, 6 and 7 for
    // orders 1 to 4.
    switch (inOverhangIndex) {
      case 1:
        rowIndex = (int) inRow + inOffset;
        break;
      case 2:
        rowIndex = (int) inRow + inOffset * 2;
        break;
      case 3:
        rowIndex = (int) inRow - inOffset;
        break;
      case 4:
        rowIndex = (int) inRow - inOffset * 2;
        break;
      default:
        return null;
    }
    // A negative row index has no stack; the search also fails when no stack in _stackInfos has
    // that exact row and column.
    if (rowIndex < 0) {
      return null;
    }
    for (StackInfo stackInfo : _stackInfos) {
      if (stackInfo.getColumnIndex() == inColumn && stackInfo.getRowIndex() == rowIndex) {
        return stackInfo;
      }
    }
    return null;
  }

  protected boolean shouldConsiderPartial45Overhang() {
    return YardUtils.yardRespectsPartialOverhang();
  }

  private static char getExtendCharForStack(StackInfo inStackInfo) {
    // Gives 'A' when exactly one of "block ascending" and "opposes block 40s" holds, and 'D'
    // otherwise. For example, ascending without opposition gives 'A', while both true gives 'D'.
    char extendChar = 'D';
    if (inStackInfo.getExtendData()._extendBlockAscending &&
      !inStackInfo.getExtendData()._extendOpposesBlock40s) {
      extendChar = 'A';
    }
    if (!inStackInfo.getExtendData()._extendBlockAscending &&
      inStackInfo.getExtendData()._extendOpposesBlock40s) {
      extendChar = 'A';
    }
    return extendChar;
  }

  /**
   * Returns a list of DeckingAllocationGroup objects for context container only.
   */
  protected abstract List<DeckingAllocationGroup> getListOfDeckngAllocationGroupsForContainer(@NotNull Long inUfvGkey,
                                                                                              @NotNull List<StackInfo> inStackInfos);

  @Override
  public abstract boolean isDefaultStrategySetEnforced();

  /**
   * Result of getStackPositionablesData: the last positionable walked, the last work instruction
   * walked, the highest counted tier, the summed nominal height in centimetres, and the last
   * entry's nominal length, which is NOM20 when the stack is empty.
   */
  static class StackPosData {
    IPositionable _highestTierPos;
    IPositionable _lowestPutWIPos;
    long _highestTierOccupied;
    long _highestTierHeight;
    EquipNominalLengthEnum _highestTierNominalLength;
  }
}
