/*
 * Segregation levels; the polygon calculator has no outset entry for UNDEFINED and returns null
 * for it.
 */
package com.talbero.yard.business.stow2.hazmat;

public enum SegReqTypeEnum {
   UNDEFINED,
   NONE,
   AWAY_FROM,
   SEPARATED_FROM,
   COMPARTMENT_FROM,
   LONGITUDINALLY_FROM;

}
