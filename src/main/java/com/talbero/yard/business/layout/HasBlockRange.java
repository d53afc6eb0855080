/*
 * Lets a type act as an IBlockRange by forwarding each range query and range constructor declared
 * here to the object returned by getBlockRange, so an implementer supplies only that one method.
 * Nothing is cached: getBlockRange is called again on every forwarded call, so a change in what it
 * returns shows at once.
 */
package com.talbero.yard.business.layout;

import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface HasBlockRange extends IBlockRange {

  /**
   * Must not return null, since every default method here dereferences it.
   */
  IBlockRange getBlockRange();

  @Override
  default boolean isStowageBlock() {
    return getBlockRange().isStowageBlock();
  }

  @Override
  default int getFirstBayIndex() {
    return getBlockRange().getFirstBayIndex();
  }

  @Override
  default int getLastBayIndex() {
    return getBlockRange().getLastBayIndex();
  }

  @Override
  default int getFirstCellIndex() {
    return getBlockRange().getFirstCellIndex();
  }

  @Override
  default int getLastCellIndex() {
    return getBlockRange().getLastCellIndex();
  }

  @Override
  default int getFirstTierIndex() {
    return getBlockRange().getFirstTierIndex();
  }

  @Override
  default int getLastTierIndex() {
    return getBlockRange().getLastTierIndex();
  }

  @Override
  default boolean contains(IBlockRange inOtherRange) {
    return getBlockRange().contains(inOtherRange);
  }

  @Override
  default boolean isAbove(IBlockRange inOtherRange) {
    return getBlockRange().isAbove(inOtherRange);
  }

  @Override
  @NotNull
  default String getBlockName() {
    return getBlockRange().getBlockName();
  }

  @Override
  default @NotNull Optional<TZBlockAssociationEnum> getTzAssociation() {
    return getBlockRange().getTzAssociation();
  }

  @Override
  default boolean isSideTz() {
    return getBlockRange().isSideTz();
  }

  @Override
  default boolean isEndTz() {
    return getBlockRange().isEndTz();
  }

  /**
   * Ranges created through these methods come from the delegate, so they are whatever type it
   * builds rather than a HasBlockRange.
   */
  @Override
  default IBlockRange createIntersectionMaybeNull(IBlockRange inOther) {
    return getBlockRange().createIntersectionMaybeNull(inOther);
  }

  @Override
  default IBlockRange createSubRange(
      int inFirstBay, int inLastBay, int inFirstCell, int inLastCell,
      int inFirstTier, int inLastTier) {
    return getBlockRange().createSubRange(inFirstBay, inLastBay, inFirstCell, inLastCell, inFirstTier, inLastTier);
  }

  @Override
  default boolean isSameRange(IBlockRange inOtherRange) {
    return getBlockRange().isSameRange(inOtherRange);
  }

  @Override
  default boolean isOverlap2D(IBlockRange inOtherRange) {
    return getBlockRange().isOverlap2D(inOtherRange);
  }

  @Override
  default boolean isSingleTier() {
    return getBlockRange().isSingleTier();
  }

  @Override
  default boolean isSameBlock(IBlockRange inOther) {
    return getBlockRange().isSameBlock(inOther);
  }
}
