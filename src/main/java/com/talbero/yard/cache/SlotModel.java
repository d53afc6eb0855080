/*
 * Identifies one slot as a stack plus a tier, parsed from strings such as A12B03.4. Its parents
 * are its stack, followed by the stack's section and block chain, so a change at a slot reaches
 * listeners on every enclosing level. Equality, hashing and ordering combine the stack and the
 * tier, while toString gives only the tier.
 */
package com.talbero.yard.cache;

import static java.lang.String.format;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class SlotModel implements Model, Comparable<SlotModel> {

  /**
   * Appends a dot and a single letter or digit for the tier to the stack pattern, giving four
   * groups.
   */
  private static final Matcher MATCHER =
      Pattern.compile(format("%s\\.%s", StackModel.REGEX, "(\\p{Alnum})"))
          .matcher("");

  private final String _tier;
  private final List<Model> _parents;
  private StackModel _stackModel = null;

  public SlotModel(@NotNull String inBlockId, @NotNull String inRow, @NotNull String inColumn,
      @NotNull String inTier) {
    _stackModel = new StackModel(inBlockId, inRow, inColumn);
    _tier = inTier;

    _parents = new ImmutableList.Builder<Model>()
        .add(_stackModel) // Recursively add parents too
        .addAll(_stackModel.getParents())
        .build();
  }

  /**
   * Builds a slot known only by its tier, with no stack model and an empty parent list.
   */
  public SlotModel(@NotNull String inTier) {
    _tier = inTier;
    _parents = ImmutableList.of();
  }

  public static SlotModel parse(@NotNull final String inPosSlot) {
    Matcher matcher = MATCHER.pattern().matcher(inPosSlot);
    if (matcher.matches()) {
      // For A12B03.4 the groups give block A12, row B, column 03 and tier 4.
      return new SlotModel(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
    } else
      throw new IllegalArgumentException(inPosSlot);

  }

  public String getTier() {
    return _tier;
  }

  public StackModel getStackModel() {
    return _stackModel;
  }

  public String getColumn() {
    return _stackModel.getColumn();
  }

  public String getRow() {
    return _stackModel.getRow();
  }

  public String getBlockId() {
    return _stackModel.getBlockId();
  }

  @Override
  public boolean equals(final Object inO) {
    if (this == inO)
      return true;
    if (inO == null || getClass() != inO.getClass())
      return false;

    SlotModel slotModel = (SlotModel) inO;

    if (!getTier().equals(slotModel.getTier()))
      return false;
    if (!getStackModel().equals(slotModel.getStackModel()))
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = getTier().hashCode();
    result = 31 * result + getStackModel().hashCode();
    return result;
  }

  @Override
  public String toString() {
    return _tier;
  }

  /**
   * ComparisonChain stops at the first non-zero result, so the tier decides only between slots of
   * the same stack; tiers compare as strings, so 10 sorts before 9.
   */
  @Override
  public int compareTo(@NotNull SlotModel inSlotModel) {
    // Stacks compare by column, block and row, then the tier is compared.
    return ComparisonChain.start()
        .compare(_stackModel, inSlotModel.getStackModel())
        .compare(_tier, inSlotModel.getTier())
        .result();
  }

  @Override
  public List<Model> getParents() {
    return _parents;
  }
}
