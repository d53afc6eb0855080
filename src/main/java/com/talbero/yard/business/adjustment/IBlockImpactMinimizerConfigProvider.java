package com.talbero.yard.business.adjustment;

import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.optimization.portal.api.IConfigurationProvider;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration for the block impact minimizer. All window, interval and offset values are in
 * seconds. Thresholds can be set once for every block or per block.
 */
public interface IBlockImpactMinimizerConfigProvider extends IConfigurationProvider {

  /**
   * Sets the impact threshold used for block impact.
   * This  uses the move events form the current time period defined by getBlockImpactIntervalSizeSec()
   *  @param inImpactThreshold  Threshold for block impact score.
   */
  public void setBlockImpactThreshold(long inImpactThreshold);


  /**
   * Sets the impact thresholds per block.
   *   @param inImpactThresholdMap  Threshold for block impact score.
   */
  public void setBlockImpactThresholds(@NotNull Map<Serializable, Long> inImpactThresholdMap);

  /**
   * Gets the impact threshold to use for this block
   *   @param inBlockName
   */
  public long getBlockImpactThreshold(@NotNull String inBlockName);

  /**
   * Set the size of the time window in seconds .
   *
   * @param inWindowSize
   */
  public void setBlockImpactWindowSize(long inWindowSize);

  /**
   * Get the size of the window used to collect data to define block impact.
   *
   * @return The window size in seconds
   */
  public long getBlockImpactWindowSizeSec();

  /**
   * Set the size of the interval used in the yard block impact in seconds.
   *
   * @param inIntervalSize
   */
  public void setBlockImpactIntervalSize(long inIntervalSize);

  /**
   * Get the size of the window used for interval used to collect block impact.
   *
   * @return The interval size in seconds
   */
  public long getBlockImpactIntervalSizeSec();

  /**
   * Set the offset used for the yard block impact.
   *
   * @param inOffset The offset in seconds
   */
  public void setBlockImpactOffset(long inOffset);

  /**
   * Get the offset used for the yard block impact minimizer.
   *
   * @return The offset in seconds
   */
  public long getBlockImpactOffsetSec();


  /**
   * Criteria used to decide which work instructions may be swapped between positions.
   */
  BimSwapCriteria getBimWiSwapCriteria();

  /**
   * Whether containers from the empty pool may be used as swap candidates.
   */
  boolean getUseEmptyPoolContainers();

  void setUseEmptyPoolContainers(boolean inUseThem);

  /**
   * Should we swap damaged units
   */
  boolean getSwapDamagedContainers();

  /**
   * Can we swap tandems
   */
  boolean getTandemsSwappableSetting();

  /**
   * Can we swap twins
   */
  boolean getTwinsSwappableSetting();

  /**
   * Works together with getMaxDamageSeveritySetting, which caps the damage severity that may still
   * be swapped.
   */
  void setSwapDamagedContainers(boolean inSwapDamagedContainers);

  void setTandemSwappableSetting(boolean inTandems);

  void setTwinSwappableSetting(boolean inSetting);

  /**
   * Highest damage severity a unit may have and still be swapped, used when swapping damaged
   * containers is on.
   */
  EqDamageSeverityEnum getMaxDamageSeveritySetting();

  void setMaxDamageSeveritySetting(EqDamageSeverityEnum inMaxDamage);

  /**
   * Whether a swap may pass through stacks where people are working.
   */
  boolean canCrossMenWorkingStacks();

}
