/*
 * Segregation requirement kinds; SegReqPolygonCalculator gives each, except UNDEFINED, an
 * outset-matrix column.
 */
package com.talbero.yard.business.stow;

/**
 * segregation requirement types
 */
public enum  SegReqTypeEnum {
  /**
   * No outset index, so the polygon calculator returns null.
   */
  UNDEFINED,
  NONE,
  AWAY_FROM,
  SEPARATED_FROM,
  COMPARTMENT_FROM,
  LONGITUDINALLY_FROM,
}
