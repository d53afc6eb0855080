package com.talbero.yard.business.stow;

import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the occupant and overhang state of a slot at a given tier.
 */
public class SlotOccupancy {
  /**
   * Blocks creation without a slot and tier.
   */
  private SlotOccupancy() {
    // use the public constructor
  }

  public SlotOccupancy(@NotNull final Serializable inSlotGkey,
                       @NotNull final Long inTier) {
    // The slot key and tier are fixed at construction; only the occupant and overhang state change
    // afterwards.
    _slotGkey = inSlotGkey;
    _tier = inTier;
  }

  public IPositionable getOccupant() {
    return _occupant;
  }

  public void setOccupant(final IPositionable inOccupant) {
    _occupant = inOccupant;
  }

  public boolean isOverhanging() {
    return _overhanging;
  }

  public void setOverhanging(final boolean inOverhanging) {
    _overhanging = inOverhanging;
  }

  public Serializable getSlotGkey() {
    return _slotGkey;
  }

  public Long getTier() {
    return _tier;
  }

  // slot and tier cannot be changed
  private Serializable _slotGkey;
  private Long _tier;

  // modifiable instance members with default values
  private IPositionable _occupant;
  private boolean _overhanging;

}
