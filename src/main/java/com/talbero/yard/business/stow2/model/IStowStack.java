/*
 * Yard stack as seen by stowage, holding a mutable collection of occupant units that can be
 * queried per tier, plus the inherited length check.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;

import java.util.Collection;

public interface IStowStack extends IStackLengthAllowed {

  Collection<IStowUnit> getOccupants();

  void addOccupant(IStowUnit inUnit);

  boolean removeOccupant(IStowUnit inUnit);

  Collection<IStowUnit> getOccupantsAtTier(int inTier);

  Long getStackGkey();

  String getStackStatus();

  SectionLengthsAllowedEnum getSectionLengthAllowed();

  /**
   * A tier counts as ground only when it equals getMinTier.
   */
  default boolean isGroundTier(int inTier) {
    return getMinTier() == inTier;
  }

  /**
   * Get range minimum tier.
   */
  int getMinTier();

  /**
   * Get range maximum tier.
   */
  int getMaxTier();

  String getBinName();

}
