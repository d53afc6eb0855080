/*
 * Describes a container as the stowage code sees it: equipment id and type, unit facility visit
 * key, tank rail type, door direction, and reefer and out-of-gauge flags. The fields are filled
 * either directly by constructors and setters, or by the key-only constructor, which hydrates the
 * facility visit and copies values from its unit. The derived queries for height, open top, reefer
 * type, length, tank, rails and orientation read only the equipment type, the rail type or the
 * door direction. They return false or null when that value is absent instead of throwing.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * Unit for Stowage
 */


public class StowUnit {

    private String _suEquipId;
    private EquipType _suEquipType;
    /**
     * Set only by constructors; the class has no setter for it, so it stays fixed after
     * construction.
     */
    private Serializable _suUfvGKey;
    /**
     * Null unless it has been resolved or set; the rail checks treat null as no rails.
     */
    private TankRailTypeEnum _suTankRailType;
    private DoorDirectionEnum _suDoorDirection;
    private boolean _suIsOog;
    private boolean _suIsReefer;

    public StowUnit() {
    }

    public StowUnit(Serializable inSuUfvGKey, String inSuEquipId, EquipType inSuEquipType) {
        _suUfvGKey = inSuUfvGKey;
        _suEquipId = inSuEquipId;
        _suEquipType = inSuEquipType;
    }

    /**
     * Leaves the visit key null, so getSuUfvGKey returns null for units built this way.
     */
    public StowUnit(String inSuEquipId, EquipType inSuEquipType) {
        _suEquipId = inSuEquipId;
        _suEquipType = inSuEquipType;
    }

    /**
     * Keeps the key even when hydrate finds no visit or the visit has no unit; in that case every
     * other field keeps its default of null or false.
     */
    public StowUnit(Serializable inSuUfvGKey) {
        _suUfvGKey = inSuUfvGKey;
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inSuUfvGKey);
        if(ufv != null && ufv.getUfvUnit() != null) {
            _suEquipId = ufv.getUfvUnit().getUnitId();
            _suEquipType = ufv.getUfvUnit().getPrimaryEq().getEqEquipType();
            _suIsReefer = ufv.getUfvUnit().isReefer();
            _suIsOog = ufv.getUfvUnit().isOutOfGuage();
            _suDoorDirection = ufv.getUfvDoorDirection();
            // The rail type is resolved last, from the container behind the unit's primary
            // equipment.
            setTankRailType(ufv.getUfvUnit());
        }
    }

    /**
     * Converts both heights to millimetres before comparing, and a height equal to NOM96 counts as
     * high cube. A unit with no equipment type reports false.
     */
    public boolean isHighCube() {
        boolean isHighCube = false;
        EquipType equipType = getSuEquipType();
        if (equipType != null) {
            Double height = equipType.getEqtypNominalHeight().getValueInUnits(LengthUnitEnum.MILLIMETERS);
            isHighCube = height >= EquipNominalHeightEnum.NOM96.getValueInUnits(LengthUnitEnum.MILLIMETERS);
        }
        return isHighCube;
    }

    public boolean isOpenTop() {
        return _suEquipType != null && _suEquipType.isOpen();
    }

    public boolean isIntegralReefer() {
        return _suEquipType != null && _suEquipType.isIntegralReefer();
    }

    public boolean isFortyLengthCtr() {
        // The enum constant is on the left of equals, so a type with a null nominal length gives
        // false rather than throwing.
        return _suEquipType != null && EquipNominalLengthEnum.NOM40.equals(_suEquipType.getEqtypNominalLength());
    }

    public boolean isFortyFiveLengthCtr() {
        return _suEquipType != null && EquipNominalLengthEnum.NOM45.equals(_suEquipType.getEqtypNominalLength());
    }

    public boolean isTank() {
        return _suEquipType != null && _suEquipType.isTank();
    }

    public EquipNominalLengthEnum getUnitNominalLength() {
        return _suEquipType != null ? _suEquipType.getEqtypNominalLength() : null;
    }

    /**
     * Returns null when there is no equipment type; otherwise it returns the type's basic length,
     * which is a different value from the nominal length above.
     */
    public EquipBasicLengthEnum getUnitBasicEqLength() {
        return _suEquipType != null ? _suEquipType.getEqtypBasicLength() : null;
    }

    public EquipType getSuEquipType() {
        return _suEquipType;
    }

    public void setSuEquipType(EquipType inEquipType) {
        _suEquipType = inEquipType;
    }

    public String getSuEquipId() {
        return _suEquipId;
    }

    public void setSuEquipId(String inEquipId) {
        _suEquipId = inEquipId;
    }

    public Serializable getSuUfvGKey() {
        return _suUfvGKey;
    }

    public void setSuTankRailType(TankRailTypeEnum inSuTankRailType) {
        _suTankRailType = inSuTankRailType;
    }

    /**
     * Does nothing when the unit or its primary equipment is null, so any earlier value stays. If
     * no container can be resolved from the equipment, the rail type becomes null.
     */
    public void setTankRailType(Unit inUnit) {
        if(inUnit != null && inUnit.getPrimaryEq() != null) {
            Container ctr = Container.resolveCtrFromEq(inUnit.getPrimaryEq());
            _suTankRailType = ctr != null ? ctr.getEqTankRails() : null;
        }
    }

    public boolean isSuIsReefer() {
        return _suIsReefer;
    }

    public boolean isSuIsOog() {
        return _suIsOog;
    }

    public void setSuIsOog(boolean inSuIsOog) {
        _suIsOog = inSuIsOog;
    }

    public void setSuIsReefer(boolean inSuIsReefer) {
        _suIsReefer = inSuIsReefer;
    }

    public DoorDirectionEnum getSuDoorDirection() {
        return _suDoorDirection;
    }

    public void setSuDoorDirection(DoorDirectionEnum inSuDoorDirection) {
        _suDoorDirection = inSuDoorDirection;
    }

    /**
     * Only a specific direction counts as identified; null, ANY and UNKNOWN all return true.
     */
    public boolean isCtrOrientationUnidentified(){
        return _suDoorDirection == null || DoorDirectionEnum.ANY.equals(_suDoorDirection) ||
                DoorDirectionEnum.UNKNOWN.equals(_suDoorDirection);
    }

    public boolean hasTopTankRails() {
        // BOTH counts for top here and for bottom below; a null rail type gives false in both
        // checks.
        return TankRailTypeEnum.BOTH.equals(_suTankRailType) || TankRailTypeEnum.TOP.equals(_suTankRailType);
    }

    public boolean hasBottomTankRails() {
        return TankRailTypeEnum.BOTH.equals(_suTankRailType) || TankRailTypeEnum.BOTTOM.equals(_suTankRailType);
    }

    @Override
    public String toString() {
        // Object fields print through getObjLogStr, so absent values show as "null"; the two
        // boolean flags are appended directly.
        return "StowUnit[" +
                "_suEquipId=" + getObjLogStr(_suEquipId) +
                ", _suEquipType=" + getObjLogStr(_suEquipType) +
                ", _suUfvGKey=" + getObjLogStr(_suUfvGKey) +
                ", _suTankRailType=" + getObjLogStr(_suTankRailType) +
                ", _suDoorDirection=" + getObjLogStr(_suDoorDirection) +
                ", _suIsOog=" + _suIsOog +
                ", _suIsReefer=" + _suIsReefer +
                ']';
    }

    private String getObjLogStr(Object inObject) {
        return inObject != null ? inObject.toString() : "null";
    }
}
