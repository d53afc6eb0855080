/*
 * Implements the block impact data accessor with fixed answers and no queries. Every list or map
 * method returns an empty collection, stack info is null, the stack status is an empty string, and
 * the men-working check is false. A data provider built on this accessor therefore sees no CHE
 * zones, planned WIs or rehandle data, and no stacks blocked by workers.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a fake data accessor class that is used to provide test data to the data provider.
 */
public class FakeBlockImpactMinimizerDataAccessor implements IBlockImpactMinimizerDataAccessor {

  @Override
  public List<ValueHolder> getActiveCheZones(@NotNull List<String> inBlockNames) {
    // An empty list means no active CHE zones, whatever block names are passed.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public Map<Serializable, Integer[]> getMapOfWiToRehandlesAndTier(@NotNull Set<Serializable> inPosKeys,
                                                                   IPositionable.PositionType inPositionType) {
    // No WI has rehandle or tier data; the returned map is the immutable empty map, so callers
    // cannot add to it.
    return Collections.emptyMap();
  }

  @NotNull
  @Override
  public List<ValueHolder> getWiValuesPlannedFromYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
                                                            long inStartOffsetFromNowSecs,
                                                            long inEndOffsetFromNowSecs) {
    // No WIs are planned out of any block in any time window, so the offsets are ignored.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public List<ValueHolder> getWiValuesPlannedToYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
                                                          long inStartOffsetFromNowSecs,
                                                          long inEndOffsetFromNowSecs) {
    // No WIs are planned into any block in any time window, so the offsets are ignored.
    return Collections.emptyList();
  }

  @Nullable
  @Override
  public StackInfo getUnitStackInfo(@NotNull Long inPosKey, IPositionable.PositionType inPosType) {
    // Returning null for every position means callers must handle missing stack info.
    return null;
  }

  @Override
  public String findStackStatusString(final Long inStackGkey) {
    return "";
  }

  @Override
  public boolean areMenWorkingBetweenStackAndWaterside(StackInfo inStackInfo) {
    // Always reports that no one is working between the stack and the waterside.
    return false;
  }
}
