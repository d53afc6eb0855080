package com.talbero.yard.data.access;

import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.AbstractYardBlock;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only access to yard data used when weighing the impact of moves on blocks; implementations
 * supply the CHE, work instruction and stack facts the minimizer needs.
 */
public interface IBlockImpactMinimizerDataAccessor {
  List<ValueHolder> getActiveCheZones(@NotNull List<String> inCheNames);

  /**
   * Obtain the projected work instructions planned to the given yard blocks.
   *
   * @param inYardBlocks The yard blocks to determine the projected WI from.
   * @return the projected WI for the yard blocks input.
   */
  @NotNull
  List<ValueHolder> getWiValuesPlannedToYardBlocks(@NotNull List<AbstractYardBlock> inYardBlocks, final long inStartTimeMillis, final long inEndTimeMillis);

  /**
   * Counterpart of the planned-to lookup: work instructions whose source lies in the given blocks
   * within the same start and end time window in milliseconds.
   */
  @NotNull
  List<ValueHolder> getWiValuesPlannedFromYardBlocks(@NotNull List<AbstractYardBlock> inYardBlocks, final long inStartTimeMillis, final long inEndTimeMillis);

  /**
   * Gets the unit's slot. First checks if they have been arrived to a slot or staged already. If arrivePosition it available use it. If not get the
   * location from the next arrive position. And Finally get the location from the plan. If neither of those are avaialable
   * then return null
   *
   * @param ufvGkey the unit facility visit key
   * @return the unit's slot. if it can't figure out where the container belongs or should be then NUll is returned.
   */

  @Nullable
  StackInfo getUnitStackInfo(@NotNull final Long ufvGkey, final IPositionable.PositionType inPositionType);

  /**
   * Each value is an Integer array holding the rehandle count and the tier for the work
   * instruction keyed by the map key; the result is never null.
   */
  @NotNull
  Map<Serializable, Integer[]> getMapOfWiToRehandlesAndTier(@NotNull Set<Serializable> inKeys, IPositionable.PositionType inPositionType);

  @Nullable
  public String findStackStatusString(Long inStackGKey);

  /**
   * Returns true when men are working between this stack and the waterside.
   */
  boolean areMenWorkingBetweenStackAndWaterside(StackInfo stackLocation);
}
