/*
 * Holds a fixed rectangle of yard rows and columns, with inclusive bounds and a membership test.
 */
package com.talbero.yard.business.decking;

public class RowColumnRange {

  final long _minRow;
  final long _maxRow;
  final long _minColumn;
  final long _maxColumn;
  public RowColumnRange(long inMinRow, long inMaxRow, long inMinColumn, long inMaxColumn) {
    _minRow = inMinRow;
    _maxRow = inMaxRow;
    _minColumn = inMinColumn;
    _maxColumn = inMaxColumn;
  }

  public long getMinRow () {
    return _minRow;
  }

  public long getMaxRow () {
    return _maxRow;
  }

  public long getMinColumn () {
    return _minColumn;
  }

  public long getMaxColumn () {
    return _maxColumn;
  }

  /**
   * Inclusive on all four sides: with rows 2..4 and columns 1..1, (4,1) is inside while (5,1) and
   * (4,2) are not; if a minimum exceeds its maximum, no point is inside.
   */
  public boolean isRowColumnInRange (long inRow, long inColumn) {
    return (_minRow <= inRow && inRow <= _maxRow && _minColumn <= inColumn && inColumn <= _maxColumn);
  }
}
