/*
 * Pairs a block range with the one move kind allowed in that range. It exposes the range through
 * HasBlockRange and prints both values in toString.
 */
package com.talbero.yard.testharness;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.yard.business.layout.HasBlockRange;
import com.talbero.yard.business.layout.IBlockRange;

/**
 * An internal helper pairing a block range with the move kind allowed in it.
 */
class MoveKindAllowedRange implements HasBlockRange {
  /**
   * Both fields are package-visible and final, and neither is null-checked.
   */
  final IBlockRange _range;
  final WiMoveKindEnum _moveKindAllowed;

  MoveKindAllowedRange(IBlockRange inRange, WiMoveKindEnum inMoveKindAllowed) {
    _range = inRange;
    _moveKindAllowed = inMoveKindAllowed;
  }

  @Override
  public IBlockRange getBlockRange() {
    return _range;
  }

  public WiMoveKindEnum getMoveKindAllowed() {
    return _moveKindAllowed;
  }

  @Override
  public String toString() {
    return "MoveKindAllowedRange{" +
            "_range=" + _range +
            ", _moveKindAllowed=" + _moveKindAllowed +
            '}';
  }
}
