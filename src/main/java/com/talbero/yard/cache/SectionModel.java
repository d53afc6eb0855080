/*
 * Identifies a yard section as a block plus a row letter, parsed from strings such as A12B. Its
 * parent list holds its block, followed by the block's own parents; this is how listeners
 * registered on a block are found for changes in its sections. Equality, hashing and ordering use
 * the row and the block.
 */
package com.talbero.yard.cache;

import static java.lang.String.format;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class SectionModel implements Model, Comparable<SectionModel> {
  /**
   * A single letter; StackModel reuses it as the row group of its own pattern.
   */
  public static final String REGEX = "(\\p{Alpha})";
  /**
   * Shared Matcher; its pattern is used to create a fresh Matcher for each parseSection call.
   */
  private static final Matcher MATCHER = Pattern.compile(
      format("%s%s", "(\\p{Alpha}\\p{Digit}+)", REGEX)).matcher("");

  private final String _row;
  private final BlockModel _blockModel;

  private final List<Model> _parents;

  public SectionModel(@NotNull String inBlockId, @NotNull String inRow) {
    _blockModel = new BlockModel(inBlockId);
    _row = inRow;
    _parents = new ImmutableList.Builder<Model>()
        .add(_blockModel) // Recursively add parents too
        .addAll(_blockModel.getParents())
        .build();
  }

  public static SectionModel parseSection(@NotNull final String inSection) {
    // Matcher instances hold per-match state and are not safe for concurrent use, so a per-call
    // matcher keeps parallel parses apart.
    Matcher matcher = MATCHER.pattern().matcher(inSection);
    if (matcher.matches()) {
      // For A12B, group 1 is the block id A12 (a letter then digits) and group 2 is the row B;
      // input with anything extra fails to match and is rejected.
      return new SectionModel(matcher.group(1), matcher.group(2));
    } else
      throw new IllegalArgumentException(inSection);

  }

  public String getRow() {
    return _row;
  }

  @Override
  public boolean equals(@NotNull Object inO) {
    if (this == inO)
      return true;
    if (!(inO instanceof SectionModel))
      return false;

    SectionModel that = (SectionModel) inO;

    if (!getRow().equals(that.getRow()))
      return false;
    if (!getBlockModel().equals(that.getBlockModel()))
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = getRow().hashCode();
    result = 31 * result + getBlockModel().hashCode();
    return result;
  }

  @Override
  public String toString() {
    return format("%s%s", getBlockModel(), _row);
  }

  public BlockModel getBlockModel() {
    return _blockModel;
  }

  @Override
  public int compareTo(@NotNull SectionModel inSectionModel) {
    // Orders by row, then block.
    int result = _row.compareTo(inSectionModel.getRow());
    if (result == 0)
      result = getBlockModel().compareTo(inSectionModel.getBlockModel());
    return result;
  }

  @Override
  public List<Model> getParents() {
    return _parents;
  }
}
