/*
 * Immutable value that pairs a block range with one status character and the position in the stack
 * status string where that character goes. StackStatusWriter indexes it under every stack in the
 * range and writes _statusChar at _charIndex.
 */
package com.talbero.yard.testharness;

import com.talbero.yard.business.layout.HasBlockRange;
import com.talbero.yard.business.layout.IBlockRange;

class StackStatusRange implements HasBlockRange {
  final IBlockRange _range;
  /**
   * Index into StackStatusWriter's twelve-character buffer; a value outside 0..11 makes
   * createStatusString throw ArrayIndexOutOfBoundsException.
   */
  final int _charIndex;
  final char _statusChar;

  StackStatusRange(IBlockRange inRange, int inCharIndex, char inStatusChar) {
    _range = inRange;
    _charIndex = inCharIndex;
    _statusChar = inStatusChar;
  }

  @Override
  public IBlockRange getBlockRange() {
    return _range;
  }

  public int getCharIndex() {
    return _charIndex;
  }

  public char getStatusChar() {
    return _statusChar;
  }

  @Override
  public String toString() {
    return "StackStatusRange{" +
        "_range=" + _range +
        ", _charIndex=" + _charIndex +
        ", _statusChar=" + _statusChar +
        '}';
  }
}
