package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.optimization.portal.api.IDataProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies yard data to the block impact minimizer. Call initialize before any query so cached
 * block, WI and unit data is loaded.
 */
public interface IBlockImpactMinimizerDataProvider extends IDataProvider {

  /** Initialize all data in this provider
   */
  void initialize();

  /**
   * Returns the number of wi for each of the blocks specified.
   * @param inBlockNames
   * @return The map with key= BlockName, Value = number wi
   */
  public Map<String, Integer> getBlockNameToWiCountMappings(@NotNull List<String> inBlockNames);

  /**
   * Return the percentage of time periods over threshold for each block in the current set of hours.
   */
  @NotNull
  Map<ValueHolder, Map<Serializable, ValueHolder>> getBlockImpactOverThresholdForCurrentTimePeriod();

  /**
    * This is the list of all blocks blockImpactScores for all the hours available.
    */
   @NotNull
   Map<ValueHolder, List<Map<Serializable, ValueHolder>>> getFullBlockImpactMap();

   /**
    * Same shape as the full block impact map, but for moves of empty containers only.
    */
   @NotNull
   Map<ValueHolder, List<Map<Serializable, ValueHolder>>> getEmptyContainerImpactMap();

  /**
   * Returns the list of block gkeys used for optimization
   */
  @NotNull
  List<Serializable> getAllBlockGkeysUnderConsideration();

  /**
   * Get the candidate WIs to swap for the given block.
   *
   * @param inBlockGkey
   */
  @NotNull
  List<WiSwapCandidates> getCandidateSwapWisFor(@NotNull String inBlockGkey);

  /**
   * Get the candidate units to swap for the given block.
   *
   * @param inBlockGkey
   */
  @NotNull
  List<WiSwapCandidates> getCandidateSwapUnitsFor(@NotNull String inBlockGkey);

  /**
   * Number of moves in the block that disturb other units, such as rehandles, for the given block
   * gkey.
   */
  int getNumberDisturbanceMovesForBlock(@NotNull String inBlockGkey);

  /**
   * Filter WIs that meet the swap criteria and sort by the least number of re-handles.
   * @param inCandidates Unfiltered WIs
   * @param inDDAGkey The DDA that defines the swap criteria
   * @param inSwapReasons The reason for the swap
   * @return A sorted map of valid candidates.
   */
  @NotNull
  Map<Serializable, ValueHolder> filterWisThatMeetSwapCriteriaAndSortByRehandles(@NotNull Map<Serializable, ValueHolder> inCandidates, @NotNull String inDDAGkey, @NotNull List<String> inSwapReasons);

  /**
   * Start of the first time period. Period indexes count from here, starting at 0.
   */
  Date getStartTime();

  /**
   * Returns null when no CHE zone covers the unit that the WI refers to.
   */
  @Nullable
  ValueHolder findCheZoneCoveringUnitForWIGkey(Serializable inWiGkey);
  @Nullable
  ValueHolder findCheZoneCoveringUnitForUfvGkey(Serializable inUfvGkey);

  /**
   * Rehandles needed to reach the unit, keyed by UFV gkey; the next method does the same by WI
   * gkey.
   */
  int getRehandleCountForUfv(@NotNull Serializable inUfvGkey);
  int getRehandleCountForWi(@NotNull Serializable inWiGkey);

  /**
   * Builds totals and per-block scores from the loaded data. Call it after initialize and after
   * the settings below are applied.
   */
  YardBlockImpactScores calculateBlockImpactScores();

  //
  // Provider settings
  //
  IBlockImpactMinimizerDataProvider setDamagedSeveritySettings(boolean inSwapDamaged, EqDamageSeverityEnum inSeverityEnum);
  /**
   * The setters return this provider so calls can be chained.
   */
  IBlockImpactMinimizerDataProvider setTandemSwappableSetting(boolean inTandems);
  IBlockImpactMinimizerDataProvider setTwinSwappableSetting(boolean inSetting);
  IBlockImpactMinimizerDataProvider setUseEmptyPoolContainers(boolean inSetting);

  /**
   * Looks up a cached twin partner for the gkey. It may return null when there is no partner.
   */
  Map.Entry<Serializable, ValueHolder> findCachedTwinCompanion(Serializable inGkey);

  boolean isSwappingTwins();
}
