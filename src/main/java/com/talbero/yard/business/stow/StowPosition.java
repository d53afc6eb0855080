/*
 * Holds one slot of a stowage block: its identity as a stack key plus tier, the unit that sits in
 * it if any, two display names, and flags for which container lengths it accepts and what
 * restricts it. Whether the slot is occupied depends only on whether a StowUnit is attached. The
 * equipment id and nominal length are read through that unit and come back null when the slot is
 * empty. The "stack.tier" id is built only by the two-argument constructor; the later setters for
 * stack key or tier leave the id as it was.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

/**
 * Stowage Position or Unit Block
 */


public class StowPosition {

    /**
     * Stack key and tier stay null when the object is created through the id-only constructor.
     */
    private Long _spStackGKey;
    private Long _spTier;
    /**
     * When the id is built from coordinates it has the form key, dot, tier: stack 1042 with tier 3
     * gives "1042.3". Otherwise it is whatever string the caller passed in.
     */
    private String _spId;

    /**
     * A null unit means the slot is empty; isOccupied, getSpUnitEqId and getUnitNominalLength all
     * rely on this.
     */
    private StowUnit _spUnit;

    private boolean _spUnitOverHanging;

    private String _spPosName;
    private String _spUiFullPosName;

    private boolean _sp40ExtendAscending;
    /**
     * The maximum is a primitive int that defaults to 0, while the minimum is a Long that defaults
     * to null. An unset minimum can therefore be told apart from zero, but an unset maximum
     * cannot.
     */
    private int _spMaxTier;
    private Long _spMinTier;

    // Allows Container Types
    private boolean _spAllows20s;
    /**
     * Every length flag starts false, so a new position accepts no container length until its
     * setters turn the flags on.
     */
    private boolean _spAllows24s;
    private boolean _spAllows30s;
    private boolean _spAllows35s;
    private boolean _spAllows40s;
    private boolean _spAllows45s;
    private boolean _spAllows48s;
    private boolean _spAllows53s;

    // Spaces
    private boolean _spHolds40s;

    // Specials
    private boolean _spIsMenWorking;
    /**
     * Like the length flags, these condition flags start false and are only read and written
     * through their accessors; nothing in this class combines them into an availability check.
     */
    private boolean _spIsHydrant;
    private boolean _spIsBuilding;
    private boolean _spIsAisle;
    private boolean _spIsTempBlocked;

    private boolean _spIsExtendedTp;
    private boolean _spIsRoadway;
    private boolean _spIsPole;
    private boolean _spIs20Only;
    private boolean _spIs45Only;
    private boolean _spIs45Preferred;
    /**
     * Defaults to 0 and is stored apart from _spMaxTier; this class never compares the two.
     */
    private int _spTierLimit;

    private boolean _spAvoidHighCube;
    private boolean _spIsReefer;

    /**
     * The id is taken exactly as given and not parsed, so the stack key and tier stay null.
     */
    public StowPosition(String inSpId) {
        _spId = inSpId;
    }

    /**
     * Builds the id through getIdentifier so that the id and the stored coordinates agree from the
     * start.
     */
    public StowPosition(Long inStackGKey, Long inTier) {
        _spId = getIdentifier(inStackGKey, inTier);
        _spStackGKey = inStackGKey;
        _spTier = inTier;
    }

    /**
     * String concatenation prints a null Long as "null", so a null key with tier 2 gives "null.2"
     * rather than throwing.
     */
    public static String getIdentifier(Long inStackGkey, Long inTier) {
        return inStackGkey + "." + inTier;
    }

    /**
     * Looks only at the attached unit; a slot marked blocked, aisle or building still reports
     * unoccupied when no unit is set.
     */
    public boolean isOccupied() {
        return getSpUnit() != null;
    }

    public StowUnit getSpUnit() {
        return _spUnit;
    }

    /**
     * Returns null both when the slot is empty and when the attached unit has no equipment id.
     */
    public String getSpUnitEqId() {
        return getSpUnit() != null ? getSpUnit().getSuEquipId() : null;
    }

    /**
     * Returns null when the slot is empty, and also when the unit has no equipment type, because
     * StowUnit.getUnitNominalLength returns null in that case.
     */
    public EquipNominalLengthEnum getUnitNominalLength() {
        return _spUnit != null ? _spUnit.getUnitNominalLength() : null;
    }

    /**
     * Passing null empties the slot; the overhanging flag is not reset here and has to be set on
     * its own.
     */
    public void setSpUnit(StowUnit inSpUnit) {
        _spUnit = inSpUnit;
    }

    public String getSpPosName() {
        return _spPosName;
    }

    public void setSpPosName(String inSpPosName) {
        this._spPosName = inSpPosName;
    }

    public String getSpUiFullPosName() {
        return _spUiFullPosName;
    }

    public void setSpUiFullPosName(String inSpUiFullPosName) {
        this._spUiFullPosName = inSpUiFullPosName;
    }

    public boolean isSpAllows20s() {
        return _spAllows20s;
    }

    public void setSpAllows20s(boolean inSpAllows20s) {
        this._spAllows20s = inSpAllows20s;
    }

    public boolean isSpAllows24s() {
        return _spAllows24s;
    }

    public void setSpAllows24s(boolean inSpAllows24s) {
        this._spAllows24s = inSpAllows24s;
    }

    public boolean isSpAllows30s() {
        return _spAllows30s;
    }

    public void setSpAllows30s(boolean inSpAllows30s) {
        this._spAllows30s = inSpAllows30s;
    }

    public boolean isSpAllows35s() {
        return _spAllows35s;
    }

    public void setSpAllows35s(boolean inSpAllows35s) {
        this._spAllows35s = inSpAllows35s;
    }

    public boolean isSpAllows40s() {
        return _spAllows40s;
    }

    public void setSpAllows40s(boolean inSpAllows40s) {
        this._spAllows40s = inSpAllows40s;
    }

    public boolean isSpAllows45s() {
        return _spAllows45s;
    }

    public void setSpAllows45s(boolean inSpAllows45s) {
        this._spAllows45s = inSpAllows45s;
    }

    public boolean isSpAllows48s() {
        return _spAllows48s;
    }

    public void setSpAllows48s(boolean inSpAllows48s) {
        this._spAllows48s = inSpAllows48s;
    }

    public boolean isSpAllows53s() {
        return _spAllows53s;
    }

    public void setSpAllows53s(boolean inSpAllows53s) {
        this._spAllows53s = inSpAllows53s;
    }

    public boolean isSpHolds40s() {
        return _spHolds40s;
    }

    public void setSpHolds40s(boolean inSpHolds40s) {
        this._spHolds40s = inSpHolds40s;
    }

    public boolean isSpIsMenWorking() {
        return _spIsMenWorking;
    }

    public void setSpIsMenWorking(boolean inSpIsMenWorking) {
        this._spIsMenWorking = inSpIsMenWorking;
    }

    public boolean isSpIsHydrant() {
        return _spIsHydrant;
    }

    public void setSpIsHydrant(boolean inSpIsHydrant) {
        this._spIsHydrant = inSpIsHydrant;
    }

    public boolean isSpIsBuilding() {
        return _spIsBuilding;
    }

    public void setSpIsBuilding(boolean inSpIsBuilding) {
        this._spIsBuilding = inSpIsBuilding;
    }

    public boolean isSpIsAisle() {
        return _spIsAisle;
    }

    public void setSpIsAisle(boolean inSpIsAisle) {
        this._spIsAisle = inSpIsAisle;
    }

    public boolean isSpIsTempBlocked() {
        return _spIsTempBlocked;
    }

    public void setSpIsTempBlocked(boolean inSpIsTempBlocked) {
        this._spIsTempBlocked = inSpIsTempBlocked;
    }

    public boolean isSpIsExtendedTp() {
        return _spIsExtendedTp;
    }

    public void setSpIsExtendedTp(boolean inSpIsExtendedTp) {
        this._spIsExtendedTp = inSpIsExtendedTp;
    }

    public boolean isSpIsRoadway() {
        return _spIsRoadway;
    }

    public void setSpIsRoadway(boolean inSpIsRoadway) {
        this._spIsRoadway = inSpIsRoadway;
    }

    public boolean isSpIsPole() {
        return _spIsPole;
    }

    public void setSpIsPole(boolean inSpIsPole) {
        this._spIsPole = inSpIsPole;
    }

    public boolean isSpIs20Only() {
        return _spIs20Only;
    }

    public void setSpIs20Only(boolean inSpIs20Only) {
        this._spIs20Only = inSpIs20Only;
    }

    public boolean isSpIs45Only() {
        return _spIs45Only;
    }

    public void setSpIs45Only(boolean inSpIs45Only) {
        this._spIs45Only = inSpIs45Only;
    }

    public boolean isSpIs45Preferred() {
        return _spIs45Preferred;
    }

    public void setSpIs45Preferred(boolean inSpIs45Preferred) {
        this._spIs45Preferred = inSpIs45Preferred;
    }

    public boolean isSpAvoidHighCube() {
        return _spAvoidHighCube;
    }

    public void setSpAvoidHighCube(boolean inSpAvoidHighCube) {
        this._spAvoidHighCube = inSpAvoidHighCube;
    }

    public int getSpTierLimit() {
        return _spTierLimit;
    }

    public void setSpTierLimit(int inSpTierLimit) {
        this._spTierLimit = inSpTierLimit;
    }

    public boolean isSp40ExtendAscending() {
        return _sp40ExtendAscending;
    }

    public void setSp40ExtendAscending(boolean inSp40ExtendAscending) {
        this._sp40ExtendAscending = inSp40ExtendAscending;
    }

    public int getSpMaxTier() {
        return _spMaxTier;
    }

    public void setSpMaxTier(int inSpMaxTier) {
        this._spMaxTier = inSpMaxTier;
    }

    public Long getSpMinTier() {
        return _spMinTier;
    }

    public void setSpMinTier(Long inSpMinTier) {
        this._spMinTier = inSpMinTier;
    }

    public String getSpId() {
        return _spId;
    }

    /**
     * Changing the id does not change the stack key or tier, and those setters do not change the
     * id either.
     */
    public void setSpId(String inSpId) {
        this._spId = inSpId;
    }

    public boolean isSpUnitOverHanging() {
        return _spUnitOverHanging;
    }

    public void setSpUnitOverHanging(boolean inSpUnitOverHanging) {
        this._spUnitOverHanging = inSpUnitOverHanging;
    }

    public boolean isSpIsReefer() {
        return _spIsReefer;
    }

    public void setSpIsReefer(boolean inSpIsReefer) {
        this._spIsReefer = inSpIsReefer;
    }

    public Long getSpStackGKey() {
        return _spStackGKey;
    }

    /**
     * Does not rebuild _spId, so after this call the id can differ from getIdentifier(stack key,
     * tier).
     */
    public void setSpStackGKey(Long inSpStackGKey) {
        _spStackGKey = inSpStackGKey;
    }

    public Long getSpTier() {
        return _spTier;
    }

    public void setSpTier(Long inSpTier) {
        _spTier = inSpTier;
    }

    @Override
    public String toString() {
        // Writes out every field: object fields go through getObjLogStr and primitive fields are
        // appended directly, and the attached unit prints through StowUnit.toString.
        return "StowPosition[" +
                "_spStackGKey=" + getObjLogStr(_spStackGKey) +
                ", _spTier=" + getObjLogStr(_spTier) +
                ", _spId=" + getObjLogStr(_spId) +
                ", _spUnit=" + getObjLogStr(_spUnit) +
                ", _spUnitOverHanging=" + _spUnitOverHanging +
                ", _spPosName=" + getObjLogStr(_spPosName) +
                ", _spUiFullPosName=" + getObjLogStr(_spUiFullPosName) +
                ", _sp40ExtendAscending=" + _sp40ExtendAscending +
                ", _spMaxTier=" + _spMaxTier +
                ", _spMinTier=" + getObjLogStr(_spMinTier) +
                ", _spAllows20s=" + _spAllows20s +
                ", _spAllows24s=" + _spAllows24s +
                ", _spAllows30s=" + _spAllows30s +
                ", _spAllows35s=" + _spAllows35s +
                ", _spAllows40s=" + _spAllows40s +
                ", _spAllows45s=" + _spAllows45s +
                ", _spAllows48s=" + _spAllows48s +
                ", _spAllows53s=" + _spAllows53s +
                ", _spHolds40s=" + _spHolds40s +
                ", _spIsMenWorking=" + _spIsMenWorking +
                ", _spIsHydrant=" + _spIsHydrant +
                ", _spIsBuilding=" + _spIsBuilding +
                ", _spIsAisle=" + _spIsAisle +
                ", _spIsTempBlocked=" + _spIsTempBlocked +
                ", _spIsExtendedTp=" + _spIsExtendedTp +
                ", _spIsRoadway=" + _spIsRoadway +
                ", _spIsPole=" + _spIsPole +
                ", _spIs20Only=" + _spIs20Only +
                ", _spIs45Only=" + _spIs45Only +
                ", _spIs45Preferred=" + _spIs45Preferred +
                ", _spTierLimit=" + _spTierLimit +
                ", _spAvoidHighCube=" + _spAvoidHighCube +
                ", _spIsReefer=" + _spIsReefer +
                ']';
    }

    /**
     * Gives the text "null" for an absent value and otherwise the object's own toString.
     */
    private String getObjLogStr(Object inObject) {
        return inObject != null ? inObject.toString() : "null";
    }
}
