/*
 * Holds an allocation range reduced to the set of stack gkeys it covers, together with tier
 * bounds, an active flag and an optional ED strategy string. The two package constructors find
 * those stacks by matching each StackInfo's trimmed block name and its row and column indexes
 * against inclusive bounds. The public constructor takes the keys directly. isSlotInStackCovered
 * answers whether a stack and tier are covered by checking, in order, the active flag, stack
 * membership and the tier window.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.yard.business.decking.StackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeckingAllocationRange {

  /**
   * Same as the next constructor, except that the ED strategy is always null.
   */
  DeckingAllocationRange(@NotNull final Long inArGkey, @NotNull final String inArBlockName, @NotNull final Long inArFirstRow, @NotNull final Long inArLastRow, @NotNull final Long inArFirstColumn, @NotNull final Long inArLastColumn, @NotNull final Long inArMinTier, @NotNull final Long inArTierLimit, @Nullable final Boolean inActive, @NotNull final List<StackInfo> inStackInfos) {
    _darKey = inArGkey;
    // The block name is stored trimmed; the public constructor stores it exactly as given.
    _darBlock = inArBlockName.trim();
    _darMinTier = inArMinTier;
    _darTierLimit = inArTierLimit;
    _active = inActive;
    _darEdStrategy = null;
    // The untrimmed name is passed on because isSlotInRange trims both sides itself.
    populateStacks(inArBlockName, inArFirstRow, inArLastRow, inArFirstColumn, inArLastColumn, inStackInfos);

  }

  //Construction if ED Strategy is available
  DeckingAllocationRange(@NotNull final Long inArGkey, @NotNull final String inArBlockName, @NotNull final Long inArFirstRow, @NotNull final Long inArLastRow, @NotNull final Long inArFirstColumn, @NotNull final Long inArLastColumn, @NotNull final Long inArMinTier, @NotNull final Long inArTierLimit, @Nullable final Boolean inActive, @NotNull final List<StackInfo> inStackInfos, @Nullable final String inArEdStrategy) {
    _darKey = inArGkey;
    _darBlock = inArBlockName.trim();
    _darMinTier = inArMinTier;
    _darTierLimit = inArTierLimit;
    _active = inActive;
    _darEdStrategy = inArEdStrategy;
    populateStacks(inArBlockName, inArFirstRow, inArLastRow, inArFirstColumn, inArLastColumn, inStackInfos);

  }

  //Construction from a ready-made list of stack keys
  public
  DeckingAllocationRange(@NotNull final Long inDarKey, @NotNull final String inBlockName, @NotNull final Long inArMinTier, @NotNull final Long inArTierLimit, @NotNull final List<Long> inStackKeyList, final Boolean inActive, @Nullable final String inArEdStrategy) {
    _darKey = inDarKey;
    _darBlock = inBlockName;
    // Keys are copied into this object's own list and are not checked against the block or any
    // bounds.
    _dStacks.addAll(inStackKeyList);
    _darMinTier = inArMinTier;
    _darTierLimit = inArTierLimit;
    _darEdStrategy = inArEdStrategy;
    _active = inActive;
  }

  private void populateStacks(@NotNull final String inArBlockName, @NotNull final Long inArFirstRow, @NotNull final Long inArLastRow, @NotNull final Long inArFirstColumn, @NotNull final Long inArLastColumn, @NotNull final List<StackInfo> inStackInfos) {
    for (StackInfo stackInfo : inStackInfos) {
      if (isSlotInRange(inArBlockName, inArFirstRow, inArLastRow, inArFirstColumn, inArLastColumn, stackInfo)) {
        _dStacks.add((Long) stackInfo.getGKey());
      }
    }
  }

  /**
   * Delegates to the field-based check, using the AllocationRange's block and row/column bounds.
   */
  static boolean isSlotInRange(@NotNull final AllocationRange inAr, @NotNull final StackInfo inStackInfo) {
    final String stackInfoBlockName = inStackInfo.getBlockName().trim();
    return isSlotInRange(inAr.getArSelBlock(), inAr.getArOrdFirstRow(), inAr.getArOrdLastRow(), inAr.getArOrdFirstColumn(), inAr.getArOrdLastColumn(), inStackInfo);

  }

  private static boolean isSlotInRange(@NotNull final String inArBlockName, @NotNull final Long inArFirstRow, @NotNull final Long inArLastRow, @NotNull final Long inArFirstColumn, @NotNull final Long inArLastColumn, @NotNull final StackInfo inStackInfo) {
    final String stackInfoBlockName = inStackInfo.getBlockName().trim();

    // All bounds are inclusive. For example, with rows 3–5 and columns 1–2, a stack in block "A1 "
    // at row 5, column 2 matches block "A1".
    if (stackInfoBlockName.equals(inArBlockName.trim()) && inStackInfo.getRowIndex() >= inArFirstRow && inStackInfo.getRowIndex() <= inArLastRow && inStackInfo.getColumnIndex() >= inArFirstColumn && inStackInfo.getColumnIndex() <= inArLastColumn) {
      return true;
    }
    return false;
  }

  /**
   * @param inTier - tier to check; if not positive, the tier above the stack's top tier is used
   */
  public boolean isSlotInStackCovered(final StackInfo inStackInfo,final long inTier) {
    // A null active flag counts as active; only an explicit false excludes the range.
    if (_active != null && !_active) {
      Logger.getLogger(DeckingAllocationRange.class).debug("Allocation Range for block " + _darBlock + " is not active. Ignoring it.");
      return false;
    }
    // Membership is a linear scan of the stored keys.
    if (!_dStacks.contains(inStackInfo.getGKey())) {
      return false;
    }
    //If no tier has been provided, use the one above the top tier
    final long theTier = inTier > 0 ? inTier : inStackInfo.getTopTier() + 1;
    // The tier window applies only when both bounds are set and the limit is positive. For
    // example, with min 2 and limit 4, a stack whose top tier is 4, checked with inTier 0, gives
    // tier 5, which exceeds 4 and returns false.
    if (_darMinTier != null && _darTierLimit !=  null && _darTierLimit > 0 && (theTier < _darMinTier || theTier > _darTierLimit)) {
      return false;
    }
    return true;
  }

  @Nullable
  public Long getDarKey() {
    return _darKey;
  }

  public List<Long> getStackKeys() {
    // Read-only view of the covered stack keys.
    return Collections.unmodifiableList(_dStacks);
  }

  public Long getDarMinTier() {
    return _darMinTier;
  }

  public Long getDarTierLimit() {
    return _darTierLimit;
  }

  public String getDarBlock() {
    return _darBlock;
  }

  public Boolean getActive() {
    return _active;
  }

  public String getArEdStrategy() {
    return _darEdStrategy;
  }

  /**
   * Gkeys of the stacks this range covers; filled by the constructors and package-visible.
   */
  List<Long> _dStacks = new ArrayList<>();
  final Long _darKey;
  final Long _darMinTier;
  final Long _darTierLimit;
  final Boolean _active;
  final String _darBlock;
  final String _darEdStrategy;
}
