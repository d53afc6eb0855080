/*
 * Holds the inputs of one decking problem for the score and penalty calculators: one container
 * with its optional current slot, the candidate slots, block info, excluded and avoided stacks,
 * strategy and provider names, mode flags and the penalty parameters. The setters fill this state
 * and the getters hand it back, mostly unchanged. A few methods derive values: slots are filtered
 * by the container's decking row range, penalty strings are turned into doubles with NaN for every
 * failure case, and section and block keys are looked up through a data accessor with 0 as the
 * fallback. Derived getters need their inputs set first, for example setDeckingSlots before
 * getSlotsForDeckingContainer, and setDeckingContainer and setBlockInfo before
 * getDeckingContainerBlockKeyForSerialization.
 */
package com.talbero.yard.deckingengine.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.rise.problem.ProblemData;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.DeckingPenaltyParametersDataMissingException;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.IDeckingPenaltyParameters;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data exposed to score and penalty calculators during problem solving.
 */

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class DeckingProblemData implements ProblemData, IDeckingProblemData {

  /**
   * Only ever changed through its setter; nothing in this class computes it.
   */
  boolean _deckingContainerSlotOutOfDeckingRange = false;
  List<IDeckingSlot> _deckingSlots;
  IDeckingContainer _deckingContainer;
  IDeckingSlot _deckingContainerSlot;
  /**
   * Both stack lists start as empty immutable lists, so reading them before any setter returns an
   * empty list rather than null.
   */
  List<Serializable> _excludedStacks = Collections.emptyList();
  List<Serializable> _avoidStacks = Collections.emptyList();
  /**
   * Final and only appended to, never cleared or deduplicated, so appending the same group twice
   * keeps both copies.
   */
  final List<DeckingAllocationGroup> _allocationGroupList = new ArrayList<>();
  String _configurationProviderName;
  String _dataProviderName;
  String _solveStrategyName;
  String _ecParmPHIDEPhours;
  String _ecParmDEKMIX;
  private boolean _n4detectsAG;
  private String _allocationFilterName;
  long _rehandleRowRange;
  /**
   * The sentinel is matched by string equality, not by numeric value, so the same number written
   * another way is parsed as an ordinary penalty.
   */
  private static final String PENALTY_XXXXXX = "32767";
  private IDeckingPenaltyParameters _deckingPenaltyParameters;
  private static final Logger LOGGER = Logger.getLogger(DeckingProblemData.class);


  @Override
  public IDeckingContainer getContainerForDecking() {
    return _deckingContainer;
  }

  /**
   * @return the containers for decking: the one container of this problem, or none when it is not set
   */
  public List<IDeckingContainer> getContainersForDecking() {
    // Returns an immutable list of size 0 or 1.
    return _deckingContainer == null ? Collections.emptyList() : Collections.singletonList(_deckingContainer);
  }


  @Nullable
  @Override
  public IDeckingSlot getDeckingContainerCurrentSlot() {
    return _deckingContainerSlot;
  }

  @Override
  public List<IDeckingSlot> getSlotsForDecking() {
    return _deckingSlots;
  }

  @Override
  public List<IDeckingSlot> getSlotsForDeckingContainer(IDeckingContainer inDeckingContainer) {
    // Builds a new list on each call, keeping only slots whose stack row lies inside the
    // container's range, both ends inclusive; for example, with min 2 and max 5, slots in rows 1
    // to 6 reduce to rows 2 to 5. A null container yields an empty list.
    return _deckingSlots.stream().filter(slot -> isInRangeFor(slot, inDeckingContainer))
                        .collect(Collectors.toList());
  }


  /**
   * Returns all the containers, regardless of if they are in range as this is meant to create a list of Containers
   * that are in the same stack as the passed in slot
   *
   * @param inSlot any slot
   * @return List<IDeckingContainer>
   */
  @Override
  public List<IDeckingContainer> getContainersInStack(IDeckingSlot inSlot) {

    // A null slot yields an empty list; otherwise every positionable in the slot's stack is
    // wrapped in a new DeckingContainer, with no row-range filtering.
    List<IDeckingContainer> dCntrList = new ArrayList<>();
    if (inSlot == null) {
      return dCntrList;
    }
    StackInfo stackInfo = inSlot.getStackInfo();
    List<IPositionable> positionables = stackInfo.getPositionables();
    positionables.stream().forEach(positionable -> dCntrList.add(new DeckingContainer(positionable)));

    return dCntrList;
  }


  @Override
  public Map<Tuple, Date> getPositionablesFetchWiMoveTimes() {
    return _positionablesFetchWiMoveTimes;
  }

  @Override
  public String getSerializedPenaltyParameters(@NotNull ObjectMapper inMapper) {
    // A serialization failure is logged and turned into an empty string, so callers never see the
    // exception.
    try {
      return _deckingPenaltyParameters.getStringForBentoSerialization(inMapper);
    } catch (JsonProcessingException inE) {
      LOGGER.error("Could not serialize decking penalty parameters");
      return "";
    }
  }

  @Override
  public double getDeckingPenalty(@NotNull Consumer<String> inOutError, @NotNull String inStrategyName, @NotNull DeckingParameterSetType inDeckingParameterSetType, @NotNull String inPenaltyID) {
    try {
      if (_deckingPenaltyParameters == null) {
        LOGGER.warn("Penalty params was null, unable to get decking penalty");
        return Double.NaN;
      }
      String value = _deckingPenaltyParameters.getDeckingPenalty(inStrategyName, inDeckingParameterSetType, inPenaltyID);
      // The sentinel is checked before parsing, otherwise it would come back as an ordinary large
      // number instead of NaN.
      if (isDeckingPenaltyStringNaN(value)) {
        return Double.NaN;
      }
      return Double.valueOf(value);
    } catch (NumberFormatException inNE) {
      String error = "Unable to turn the penalty into a number for Strategy=" + inStrategyName +
          "DeckingParameterSetType= " + inDeckingParameterSetType + " PenaltyId=" + inPenaltyID + " : " + inNE;
      inOutError.accept(error);
      return Double.NaN;
    } catch (DeckingPenaltyParametersDataMissingException inE) {
      inOutError.accept(inE.getMessage());
      LOGGER.debug(inE);
      return Double.NaN;
    }
  }

  @Override
  public boolean isSkipReeferValidation() {
    return _skipReeferValidation;
  }

  @Override
  public boolean isUseExtendedLogging() {
    return _useExtendedLogging;
  }

  @Override
  public DumpItCloseData getDumpItCloseData() {
    return _dumpItCloseData;
  }

  @Override
  public double getCheMaxOverHeightLimitCM() {
    return _cheMaxOverHeightLimitCM;
  }

  @Override
  public List<Serializable> getExcludedStacks() {
    return _excludedStacks;
  }

  @Override
  public List<Serializable> getAvoidStacks() {
    return _avoidStacks;
  }

  @Override
  public boolean getDeckingIsRehandle() {
    return _deckingIsRehandle;
  }

  @Override
  public boolean getDeckingIsProximity() {
    return _deckingIsProximity;
  }

  public boolean isDeckingInAscBlock() {
    return _deckingInAscBlock;
  }

  @Override
  public boolean getDeckingIsTwin() {
    return _deckingIsTwin;
  }

  @Override
  public void setCheMaxOverHeightLimitCM(double inCheMaxOverHeightLimit) {
    _cheMaxOverHeightLimitCM = inCheMaxOverHeightLimit;
  }

  @Override
  public void setSkipReeferValidation(boolean inSkipReeferValidation) {
    _skipReeferValidation = inSkipReeferValidation;
  }

  @Override
  public void setUseExtendedLogging(boolean inUseExtendedLogging) {
    _useExtendedLogging = inUseExtendedLogging;
  }

  public void setEcParmPHIDEPhours(String inEcParmPHIDEPhours) {
    _ecParmPHIDEPhours = inEcParmPHIDEPhours;
  }

  public void setEcParmDEKMIX(String inEcParmDEKMIX) {
    _ecParmDEKMIX = inEcParmDEKMIX;
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public void setDumpItCloseData(DumpItCloseData inDumpItCloseData) {
    _dumpItCloseData = inDumpItCloseData;
  }

  @Override
  public void setPositionablesFetchWiMoveTimes(Map<Tuple, Date> inPositionablesFetchWiMoveTimes) {
    _positionablesFetchWiMoveTimes = inPositionablesFetchWiMoveTimes;
  }

  @Override
  public void setDeckingContainer(IDeckingContainer inDeckingContainer, @Nullable IDeckingSlot inDeckingSlot) {

    _deckingContainer = inDeckingContainer;
    _deckingContainerSlot = inDeckingSlot;
  }


  @Override
  public void setDeckingSlots(List<IDeckingSlot> inDeckingSlots) {
    _deckingSlots = inDeckingSlots;
  }

  @Override
  public void setExcludedStacks(List<Serializable> inExcludedStacks) {
    _excludedStacks = inExcludedStacks;
  }

  @Override
  public void setAvoidStacks(List<Serializable> inAvoidStacks) {
    // A null argument is replaced by an empty list, unlike setExcludedStacks, which stores its
    // argument as given.
    _avoidStacks = inAvoidStacks != null ? inAvoidStacks : Collections.emptyList();
  }

  @Override
  public void setDeckingIsRehandle(boolean inDeckingIsRehandle) {
    _deckingIsRehandle = inDeckingIsRehandle;
  }

  @Override
  public void setDeckingIsProximity(boolean inDeckingIsProximity) {
    _deckingIsProximity = inDeckingIsProximity;
  }

  public void setDeckingInAscBlock(boolean inDeckingInAscBlock) {
    _deckingInAscBlock = inDeckingInAscBlock;
  }

  /**
   * Until their setters are called, these flags read false, the height limit reads 0.0, and the
   * dump data reads null.
   */
  boolean _deckingIsRehandle;
  boolean _deckingIsProximity;
  boolean _deckingInAscBlock;
  boolean _deckingIsTwin;
  boolean _skipReeferValidation;
  boolean _useExtendedLogging;
  DumpItCloseData _dumpItCloseData;
  double _cheMaxOverHeightLimitCM;

  /**
   * Static helper behind getSlotsForDeckingContainer; it reads the row from the slot's StackInfo
   * on every call.
   */
  private static boolean isInRangeFor(IDeckingSlot inSlot, IDeckingContainer inDeckingContainer) {
    //inDeckingContainer might be null, so we need to check for null here.
    if (inDeckingContainer == null) {
      return false;
    }
    StackInfo stackInfo = inSlot.getStackInfo();
    return stackInfo.getRowIndex() <= inDeckingContainer.getDeckingRangeRowMax()
        && inDeckingContainer.getDeckingRangeRowMin() <= stackInfo.getRowIndex();
  }


  @Override
  public BlockInfo getBlockInfo() {
    return _blockInfo;
  }

  Map<Tuple, Date> _positionablesFetchWiMoveTimes;
  private BlockInfo _blockInfo;

  @Override
  public void setBlockInfo(BlockInfo inBlockInfo) {
    this._blockInfo = inBlockInfo;
  }

  @Override
  public String getConfigurationProviderName() {
    return _configurationProviderName;
  }

  @Override
  public String getDataProviderName() {
    return _dataProviderName;
  }

  @Override
  public String getSolveStrategyName() {
    return _solveStrategyName;
  }

  @Override
  public void setConfigurationProviderName(String inConfigurationProviderName) {
    _configurationProviderName = inConfigurationProviderName;
  }

  @Override
  public void setDataProviderName(String inDataProviderName) {
    _dataProviderName = inDataProviderName;
  }

  @Override
  public void setSolveStrategyName(String inSolveStrategyName) {
    _solveStrategyName = inSolveStrategyName;
  }

  @NotNull
  @Override
  public List<DeckingAllocationGroup> getAllocationGroupList() {
    // A read-only view rather than a copy, so groups appended later become visible through a view
    // obtained earlier.
    return Collections.unmodifiableList(_allocationGroupList);
  }

  @Override
  public void appendToAllocationGroupList(@NotNull List<DeckingAllocationGroup> inAgList) {
    // Adds the groups in the order given, after any groups already held.
    _allocationGroupList.addAll(inAgList);
  }

  @Override
  public void setRowRehandleRange(long inRehandleRowRange) {
    _rehandleRowRange = inRehandleRowRange;
  }

  @Override
  public long getRowRehandleRange() {
    return _rehandleRowRange;
  }

  /**
   * Checks whether the penalty string is the totally restricting penalty value.
   *
   * @param inValueString String we want to check.
   * @return true - if this number indicates a very large penalty for a move that should not happen
   */
  public static boolean isDeckingPenaltyStringNaN(String inValueString) {
    // The constant comes first in the comparison, so a null argument returns false instead of
    // throwing.
    return PENALTY_XXXXXX.equals(inValueString);
  }

  /**
   * Gives callers the exact sentinel string, so values they build match isDeckingPenaltyStringNaN.
   */
  public static String getStringForTotallyRestrictingPenalty() {
    return PENALTY_XXXXXX;
  }

  @Override
  public String getEcParmPHIDEPhours() {
    return _ecParmPHIDEPhours;
  }

  @Override
  public String getEcParmDEKMIX() {
    return _ecParmDEKMIX;
  }

  @Override
  public void setDeckingPenaltyParameters(@NotNull IDeckingPenaltyParameters inDeckingPenaltyParameters) {
    _deckingPenaltyParameters = inDeckingPenaltyParameters;
  }

  @Override
  public IDeckingPenaltyParameters getDeckingPenaltyParameters() {
    return _deckingPenaltyParameters;
  }

  public boolean isDeckingContainerSlotOutOfDeckingRange() {
    return _deckingContainerSlotOutOfDeckingRange;
  }

  public void setDeckingContainerSlotOutOfDeckingRange(boolean inOutOfRange) {
    _deckingContainerSlotOutOfDeckingRange = inOutOfRange;
  }

  public void setN4detectsAG(boolean inN4detectsAG) {
    _n4detectsAG = inN4detectsAG;
  }

  public void setAllocationFilterName(String inAllocationFilterName) {
    _allocationFilterName = inAllocationFilterName;
  }

  public boolean isN4detectsAG() {
    return _n4detectsAG;
  }

  public String getAllocationFilterName() {
    return _allocationFilterName;
  }

  @Override
  public void setDeckingIsTwin(boolean inIsTwinDecking) {
    _deckingIsTwin = inIsTwinDecking;
  }

  /**
   * Returns the section and block keys of the given stack, using 0 for any key not found.
   *
   * @param inStackGkey - stack Key
   */
  @NotNull
  public Tuple<Long, Long> getSectionAndBlockKeys(@NotNull Long inStackGkey,
                                                  @NotNull IYardDeckingDataAccessor inYardDeckingDataAccessor) {
    // The two lookups are independent, and each null result becomes 0L on its own; for example, a
    // found section 7 with no block gives (7, 0).
    Long sectionGkey = inYardDeckingDataAccessor.getSectionGkeyFromStackGkey(inStackGkey);
    Long blockGkey = inYardDeckingDataAccessor.getBlockGkeyFromStackGkey(inStackGkey);

    if (sectionGkey == null) {
      sectionGkey = 0L;
    }

    if (blockGkey == null) {
      blockGkey = 0L;
    }
    return Tuple.create(sectionGkey, blockGkey);
  }

  /**
   * @return The block key where the decking container is located, or 0 if not found
   * <p/>
   * The effective block is evaluated, not the one derived from the current stack
   */
  @NotNull
  public Long getDeckingContainerBlockKeyForSerialization(IYardDeckingDataAccessor inDataAccessor) {
    // Resolves the effective stack from the container's unit-facility-visit key, its current stack
    // and the block key, so both the container and the block info must already be set.
    Long effectiveDeckingContainerStack =
        inDataAccessor.getEffectiveStackGkeyForDeckingContainer(_deckingContainer.getUfvGkey(),
            (Long) _deckingContainer.getCurStackKey(),
            (Long) _blockInfo.getBlockGkey());

    // When no effective stack is found, 0 is returned without running the section and block
    // lookups.
    if (effectiveDeckingContainerStack == null) {
      return 0l;
    }

    Tuple<Long, Long> sectionAndBlockKeys = getSectionAndBlockKeys(effectiveDeckingContainerStack, inDataAccessor);

    // Only the block key is used; the section key from the tuple is discarded.
    return sectionAndBlockKeys.getSecond();
  }
}
