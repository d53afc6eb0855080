package com.talbero.yard.business.api;

import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.util.Date;

/**
 * One crane slot and whatever occupies it. A slot counts as empty when it holds neither a unit nor
 * a CHE.
 */
public interface ICranePositionOccupant {
  /**
   * Name of slot position as reference to Yard crane position location
   *
   * @return crane slot refer to yard crane position location name
   */
  String getOpsPosId();

    /**
     * Container yet to be planed for transfer current crane slot position
     * key should exist in real ufv list {@link ICranePositionOccupant#getUnitReference()}
     * @return ufv gkey planed to enter this crane slot, null if there isn't one
     */
    Long getUfvGkey();

    /**
     * Id of the container at this crane slot position
     * @return unit id at this crane slot, null if there isn't one
     */
    String getUnitId();

    /**
     * Container occupant of the crane slot
     * key should exist in current ufv list {@link ICranePositionOccupant#getUfvGkey()}
     * @return unit reference at this crane slot, null if there isn't one
     */
    String getUnitReference();

  /**
   * Gkey of Che planed to transfer container from current crane
   *
   * @return che set to act with this container, null if there isn't one
   */
  Long getCheGkey();

  /**
   * Spreader at this position
   *
   * @return true if spreader present here
   */
  boolean isBlocked();

    /**
     * If crane slot occupied represents Bin location (cyclical group slot). This would be empty position yet.
     * When container actual UFV present in this slot, posBin would match {@link ICranePositionOccupant#getUfvGkey()} position bin.
     * When it is planed to be transferred from this slot, its Bin would match {@link ICranePositionOccupant#getUfvGkey()} position bin.
     * Container is no longer occupy this slot if transferred, be they key would no longer present in IYardInventoryProvider container occupants.
     *
     * When bin present with ufv at a crane lane - check {@link ICranePositionOccupant#getPosTier()}.
     * Tier position planed to be occupied by container.
     *
     * @return Crane slot refer to yard bin position location
     */
    Long getPosBin();

    /**
     * If crane slot occupied represents Stack Tier (cyclical group slot). This would be empty position yet.
     * When container actual UFV present in this slot, posTier would match {@link ICranePositionOccupant#getUfvGkey()} position tier.
     *
     * When it is planed to be transferred from this slot, its Bin would match {@link ICranePositionOccupant#getUfvGkey()} position tier.
     * Container is no longer occupy this slot if transferred, be they key would no longer present in IYardInventoryProvider container occupants.
     *
     * @return Crane slot refer to yard bin position location of UFV
     */
    Long getPosTier();

    /**
     * Container status was updated
     * @return time of key update
     */
    Date getUpdateTime();

    /**
     * Container occupy the slot
     * @return true if any ufv present or planned to be at crane slot
     */
    boolean isUfv();

    /**
     * Che present in slot
     * @return true is there is che associated with slot
     */
    boolean isChe();

    /**
     * Any from ufv or che present in slot
     * @return true if anything present in crane slot
     */
    boolean isOccupied();

  /**
   * Slot type of the position. The isBackreach, isPlatform and isPortalTrolley methods each test
   * it against one value.
   */
  CraneSlotTypeEnum getSlotType();

  /**
   * Contaner is on backreach on that crane
   *
   * @return true if position occupant is on backreach slot
   */
  boolean isBackreach();

  /**
   * Contaner is on platform on that crane
   *
   * @return true if position occupant is on platform slot
   */
  boolean isPlatform();

  /**
   * Contaner is on portal Trolley on that crane
   *
   * @return true if position occupant is on trolley slot
   */
  boolean isPortalTrolley();

  /**
   * This Occupant is a container and is Identified i.e. UFV Gkey or unit id is not null
   *
   * @return true is UFV is present in Occupant
   */
  boolean isOccupantContainerIdentified();

  /**
   * True when the slot holds a unit reference with no unit id and no UFV gkey.
   */
  boolean isPositionOccupiedWithUnIdentifiedCtr();
}
