/*
 * Identifies a yard stack as a block, a row and a column, parsed from strings such as A12B03. The
 * constructor builds the stack's section from the block id and row. The parent list is that
 * section followed by the section's own parents, so stack-level changes can reach listeners on the
 * section and the block. Equality and hashing use column, block and section; ordering uses column,
 * then block id, then row.
 */
package com.talbero.yard.cache;

import static java.lang.String.format;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class StackModel implements Model, Comparable<StackModel> {

  /**
   * Exactly two digits; in the full stack pattern this group becomes the column, not the row.
   */
  public static final String ROW_REGEX = "(\\p{Digit}{2})";
  /**
   * Block id, then the section's row letter, then the two-digit column: three groups.
   */
  protected static final String REGEX = format("%s%s%s", "(\\p{Alpha}\\p{Digit}+)", SectionModel.REGEX, ROW_REGEX);
  /**
   * Shared Matcher; its pattern is used to create a fresh Matcher for each parseStack call.
   */
  private static final Matcher MATCHER = Pattern.compile(REGEX)
      .matcher("");
  private final String _column;
  private final BlockModel _blockModel;
  private final SectionModel _sectionModel;

  private final List<Model> _parents;


  public StackModel(@NotNull String inBlockId, @NotNull String inRow, @NotNull String inColumn) {
    _blockModel = new BlockModel(inBlockId);
    _sectionModel = new SectionModel(inBlockId, inRow);
    _column = inColumn;

    _parents = new ImmutableList.Builder<Model>()
        .add(_sectionModel) // Recursively add parents too
        .addAll(_sectionModel.getParents())
        .build();
  }

  public static StackModel parseStack(@NotNull final String inStack) {
    Matcher matcher = MATCHER.pattern().matcher(inStack);
    if (matcher.matches()) {
      // For A12B03 the groups give block A12, row B and column 03; a column without exactly two
      // digits, as in A12B3, fails to match and throws.
      return new StackModel(matcher.group(1), matcher.group(2), matcher.group(3));
    } else
      throw new IllegalArgumentException(inStack);

  }

  public BlockModel getBlockModel() {
    return _blockModel;
  }

  public String getRow() {
    return _sectionModel.getRow();
  }

  public String getColumn() {
    return _column;
  }

  public String getBlockId() {
    return _blockModel.getBlockId();
  }

  public SectionModel getSectionModel() {
    return _sectionModel;
  }

  @Override
  public boolean equals(@NotNull Object inO) {
    if (this == inO)
      return true;
    if (!(inO instanceof StackModel))
      return false;

    StackModel that = (StackModel) inO;

    if (!getColumn().equals(that.getColumn()))
      return false;
    if (!getBlockModel().equals(that.getBlockModel()))
      return false;

    if (!getSectionModel().equals(that.getSectionModel()))
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = getColumn().hashCode();
    result = 31 * result + getBlockModel().hashCode();
    // Block and section both carry the block id, so the hash mixes it twice; the result still
    // agrees with equals, which compares the same three parts.
    result = 31 * result + getSectionModel().hashCode();

    return result;
  }

  @Override
  public String toString() {
    return format("%s%s%s", getBlockModel(), getSectionModel(), getColumn());
  }

  @Override
  public int compareTo(@NotNull StackModel inStackModel) {
    // Orders by column, then block and row.
    int result = _column.compareTo(inStackModel.getColumn());
    if (result == 0)
      result = getBlockId().compareTo(inStackModel.getBlockId());
    if (result == 0)
      result = getRow().compareTo(inStackModel.getRow());
    return result;
  }

  @Override
  public List<Model> getParents() {
    return _parents;
  }
}
