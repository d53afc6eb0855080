package com.talbero.yard.business.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings ( "unused" )
public abstract class CraneSlotOccupantHbr
  extends HibernatingEntity
  implements Serializable {


  // The primary key is the csoGkey, so it stays null until a key is assigned.
  public Serializable getPrimaryKey() {
    return this.getCsoGkey();
  }

  // Standard comparison methods
  public boolean equals (Object inObj) {
    // Identity and hashing follow csoGkey alone, so two instances with the same key are equal even
    // if every other field differs.
    Object primaryKey;

    // The same instance is always equal to itself, even before a key has been assigned.
    if (this == inObj) {
      return true;
    }

    primaryKey = this.getCsoGkey();

    // An unsaved occupant with no key is never equal to another object, because two unkeyed
    // instances cannot be told apart by the key.
    if (primaryKey == null) {
      return false;
    }
    // The instanceof test admits any subclass, so a subclass instance with the same key compares
    // equal.
    if (!(inObj instanceof CraneSlotOccupantHbr)) {
      return false;
    }
    return primaryKey.equals(((CraneSlotOccupantHbr) inObj).getCsoGkey());
  }

  public int hashCode () {
    Object primaryKey = this.getCsoGkey();
    // Without a key the identity hash is used, so the hash of an instance changes once its key is
    // set; an unsaved occupant placed in a hash set or map and then saved may not be found under
    // its new hash.
    return (primaryKey == null) ? System.identityHashCode(this) : primaryKey.hashCode();
  }


  /**
   * Getter for property 'csoGkey'.
   *
   * @return Value for property 'csoGkey'.
   */
  public Long getCsoGkey() {
    return this.csoGkey;
  }

  /**
   * Setter for property 'csoGkey'.
   *
   * @param inCsoGkey Value to set for property 'csoGkey'.
   */
  protected void setCsoGkey(Long inCsoGkey) {
    this.csoGkey = inCsoGkey;
  }
  /**
   * Getter for property 'csoPowGkey'.
   *
   * @return Value for property 'csoPowGkey'.
   */
  public Long getCsoPowGkey() {
    return this.csoPowGkey;
  }

  /**
   * Setter for property 'csoPowGkey'.
   *
   * @param inCsoPowGkey Value to set for property 'csoPowGkey'.
   */
  protected void setCsoPowGkey(Long inCsoPowGkey) {
    this.csoPowGkey = inCsoPowGkey;
  }
  /**
   * Getter for property 'csoOperationalPosId'.
   *
   * @return Value for property 'csoOperationalPosId'.
   */
  public String getCsoOperationalPosId() {
    return this.csoOperationalPosId;
  }

  /**
   * Setter for property 'csoOperationalPosId'.
   *
   * @param inCsoOperationalPosId Value to set for property 'csoOperationalPosId'.
   */
  protected void setCsoOperationalPosId(String inCsoOperationalPosId) {
    this.csoOperationalPosId = inCsoOperationalPosId;
  }

  /**
   * Getter for property 'csoLinkedPositions'.
   *
   * @return Value for property 'csoLinkedPositions'.
   */
  public String getCsoLinkedPositions() {
    return this.csoLinkedPositions;
  }

  /**
   * Setter for property 'csoLinkedPositions'.
   *
   * @param inCsoLinkedPositions Value to set for property 'csoLinkedPositions'.
   */
  protected void setCsoLinkedPositions(String inCsoLinkedPositions) {
    this.csoLinkedPositions = inCsoLinkedPositions;
  }

  /**
   * Getter for property 'csoSlotType'.
   *
   * @return Value for property 'csoSlotType'.
   */
  public CraneSlotTypeEnum getCsoSlotType() {
    return this.csoSlotType;
  }

  /**
   * Setter for property 'csoSlotType'.
   *
   * @param inCsoSlotType Value to set for property 'csoSlotType'.
   */
  protected void setCsoSlotType(CraneSlotTypeEnum inCsoSlotType) {
    this.csoSlotType = inCsoSlotType;
  }

  /**
   * Getter for property 'csoBlocked'.
   *
   * @return Value for property 'csoBlocked'.
   */
  public Boolean getCsoBlocked() {
    return csoBlocked;
  }

  /**
   * Setter for property 'csoBlocked'.
   *
   * @param inCsoBlocked Value to set for property 'csoBlocked'.
   */
  protected void setCsoBlocked(Boolean inCsoBlocked) {
    this.csoBlocked = inCsoBlocked;
  }

  /**
   * Getter for property 'csoPositionBin'.
   *
   * @return Value for property 'csoPositionBin'.
   */
  public Long getCsoPositionBin() {
    return this.csoPositionBin;
  }

  /**
   * Setter for property 'csoPositionBin'.
   *
   * @param inCsoPositionBin Value to set for property 'csoPositionBin'.
   */
  protected void setCsoPositionBin(Long inCsoPositionBin) {
    this.csoPositionBin = inCsoPositionBin;
  }

  /**
   * Getter for property 'csoPositionTier'.
   *
   * @return Value for property 'csoPositionTier'.
   */
  public Long getCsoPositionTier() {
    return this.csoPositionTier;
  }

  /**
   * Setter for property 'csoPositionTier'.
   *
   * @param inCsoPositionTier Value to set for property 'csoPositionTier'.
   */
  protected void setCsoPositionTier(Long inCsoPositionTier) {
    this.csoPositionTier = inCsoPositionTier;
  }

  /**
   * Getter for property 'csoUnitId'.
   *
   * @return Value for property 'csoUnitId'.
   */
  public String getCsoUnitId() {
    return csoUnitId;
  }

  /**
   * Setter for property 'csoUnitId'.
   *
   * @param inCsoUnitId Value to set for property 'csoUnitId'.
   */
  protected void setCsoUnitId(String inCsoUnitId) {
    this.csoUnitId = inCsoUnitId;
  }

  /**
   * Getter for property 'csoUnitReference'.
   *
   * @return Value for property 'csoUnitReference'.
   */
  public String getCsoUnitReference() {
    return csoUnitReference;
  }

  /**
   * Setter for property 'csoUnitReference'.
   *
   * @param inCsoUnitReference Value to set for property 'csoUnitReference'.
   */
  protected void setCsoUnitReference(String inCsoUnitReference) {
    this.csoUnitReference = inCsoUnitReference;
  }

  /**
   * Getter for property 'csoUfvGkey'.
   *
   * @return Value for property 'csoUfvGkey'.
   */
  public Long getCsoUfvGkey() {
    return this.csoUfvGkey;
  }

  /**
   * Setter for property 'csoUfvGkey'.
   *
   * @param inCsoUfvGkey Value to set for property 'csoUfvGkey'.
   */
  protected void setCsoUfvGkey(Long inCsoUfvGkey) {
    this.csoUfvGkey = inCsoUfvGkey;
  }

  /**
   * Getter for property 'csoCheGkey'.
   *
   * @return Value for property 'csoCheGkey'.
   */
  public Long getCsoCheGkey() {
    return this.csoCheGkey;
  }

  /**
   * Setter for property 'csoCheGkey'.
   *
   * @param inCsoCheGkey Value to set for property 'csoCheGkey'.
   */
  protected void setCsoCheGkey(Long inCsoCheGkey) {
    this.csoCheGkey = inCsoCheGkey;
  }


  /**
   * Getter for property 'csoCreated'.
   *
   * @return Value for property 'csoCreated'.
   */
  public Date getCsoCreated() {
    return csoCreated;
  }

  /**
   * Setter for property 'csoCreated'.
   *
   * @param inCsoCreated Value to set for property 'csoCreated'.
   */
  protected void setCsoCreated(Date inCsoCreated) {
    this.csoCreated = inCsoCreated;
  }

  /**
   * Getter for property 'csoCreator'.
   *
   * @return Value for property 'csoCreator'.
   */
  public String getCsoCreator() {
    return csoCreator;
  }

  /**
   * Setter for property 'csoCreator'.
   *
   * @param inCsoCreator Value to set for property 'csoCreator'.
   */
  protected void setCsoCreator(String inCsoCreator) {
    this.csoCreator = inCsoCreator;
  }

  /**
   * Getter for property 'csoChanged'.
   *
   * @return Value for property 'csoChanged'.
   */
  public Date getCsoChanged() {
    return csoChanged;
  }

  /**
   * Setter for property 'csoChanged'.
   *
   * @param inCsoChanged Value to set for property 'csoChanged'.
   */
  protected void setCsoChanged(Date inCsoChanged) {
    this.csoChanged = inCsoChanged;
  }

  /**
   * Getter for property 'csoChanger'.
   *
   * @return Value for property 'csoChanger'.
   */
  public String getCsoChanger() {
    return csoChanger;
  }

  /**
   * Setter for property 'csoChanger'.
   *
   * @param inCsoChanger Value to set for property 'csoChanger'.
   */
  protected void setCsoChanger(String inCsoChanger) {
    this.csoChanger = inCsoChanger;
  }

  /**
   * Getter for property 'csoYard'.
   *
   * @return Value for property 'csoYard'.
   */
  public Yard getCsoYard() {
    return csoYard;
  }

  /**
   * Setter for property 'csoYard'.
   *
   * @param inCsoYard Value to set for property 'csoYard'.
   */
  protected void setCsoYard(Yard inCsoYard) {
    this.csoYard = inCsoYard;
  }

  // Long, Boolean and Date wrappers let each column stay null until it is set.
  private Long csoGkey;
  private Long csoPowGkey;
  private String csoOperationalPosId;
  private String csoLinkedPositions;
  private CraneSlotTypeEnum csoSlotType;
  private Boolean csoBlocked;
  private Long csoPositionBin;
  private Long csoPositionTier;
  private String csoUnitId;
  private String csoUnitReference;
  private Long csoUfvGkey;
  private Long csoCheGkey;
  private Date csoCreated;
  private String csoCreator;
  private Date csoChanged;
  private String csoChanger;
  private Yard csoYard;

}
