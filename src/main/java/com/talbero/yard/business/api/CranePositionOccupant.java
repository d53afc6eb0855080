/*
 * Value object describing what sits in one crane slot: its operational position and power, slot
 * type, any UFV identity, any CHE, a blocked flag, bin, tier and update time. All fields are set
 * once in the constructor and only read afterwards. The predicates derive occupancy from which
 * fields are null. A slot holds a container when any of UFV gkey, unit reference or unit id is
 * set, and it is occupied when it holds a container or a CHE. Slot-type checks compare against the
 * stored enum.
 */
package com.talbero.yard.business.api;

import com.talbero.yard.business.atoms.CraneSlotTypeEnum;

import java.util.Date;

public class CranePositionOccupant implements ICranePositionOccupant {
    private String _opsPosId;
    private Long _powGkey;
    private CraneSlotTypeEnum _slotTypeEnum;
    private Long _ufvGkey;
    private String _unitId;
    private String _unitReference;
    private Long _cheGkey;
    private boolean _blocked;
    private Long _posBin;
    private Long _posTier;
    private Long _csoGkey;
    private Date _updateTime;

    public CranePositionOccupant(String inOpsPosId,
                                 Long inPowGkey,
                                 CraneSlotTypeEnum inSlotTypeEnum,
                                 Long inUfvGkey,
                                 String inUnitId,
                                 String inUnitReference,
                                 Long inCheGkey,
                                 Boolean inBlocked,
                                 Long inPosBin,
                                 Long inPosTier,
                                 Long inCsoGkey,
                                 Date inUpdateTime) {
        _opsPosId = inOpsPosId;
        _powGkey = inPowGkey;
        _slotTypeEnum = inSlotTypeEnum;
        _ufvGkey = inUfvGkey;
        _unitId = inUnitId;
        _unitReference = inUnitReference;
        _cheGkey = inCheGkey;
        // A null blocked flag is treated as not blocked, so isBlocked returns a plain boolean with
        // no null case.
        _blocked = inBlocked == null ? false : inBlocked;
        _posBin = inPosBin;
        _posTier = inPosTier;
        _csoGkey = inCsoGkey;
        _updateTime = inUpdateTime;
    }

    public String getOpsPosId() {
        return _opsPosId;
    }

    public Long getPowGkey() {
        return _powGkey;
    }

    public Long getUfvGkey() {
        return _ufvGkey;
    }

    public String getUnitId() {
        return _unitId;
    }

    public String getUnitReference() {
        return _unitReference;
    }

    public Long getCheGkey() {
        return _cheGkey;
    }

    public boolean isBlocked() {
        return _blocked;
    }

    public Long getPosBin() {
        return _posBin;
    }

    public Long getPosTier() {
        return _posTier;
    }

    public Date getUpdateTime() {
        return _updateTime;
    }

    public Long getCsoGkey() {
        return _csoGkey;
    }

    public boolean isUfv() {
        // A unit reference alone is enough, so a slot holding an unidentified container still
        // reports a UFV.
        return _ufvGkey != null || _unitReference != null || _unitId != null;
    }

    public boolean isChe() {
        return _cheGkey != null;
    }

    public boolean isOccupied() {
        return isChe() || isUfv();
    }

    @Override
    public CraneSlotTypeEnum getSlotType() {
        return _slotTypeEnum;
    }

    @Override
    public boolean isBackreach() {
        // Calling equals on the constant means a null slot type yields false instead of throwing.
        // The platform and portal trolley checks work the same way.
        return CraneSlotTypeEnum.Backreach.equals(_slotTypeEnum);
    }

    @Override
    public boolean isPlatform() {
        return CraneSlotTypeEnum.Platform.equals(_slotTypeEnum);
    }

    @Override
    public boolean isPortalTrolley() {
        return CraneSlotTypeEnum.PortalTrolley.equals(_slotTypeEnum);
    }

    @Override
    public boolean isOccupantContainerIdentified() {
        // Unlike isUfv, a unit reference alone does not make the container identified.
        return _ufvGkey != null || _unitId != null;
    }

    @Override
    public boolean isPositionOccupiedWithUnIdentifiedCtr() {
        // Example: with the reference set and both id and gkey null, this returns true while
        // isOccupantContainerIdentified returns false. Once either id or gkey is set, this returns
        // false.
        return _unitReference != null && _unitId == null && _ufvGkey == null;
    }

    @Override
    public String toString() {
        // The update time is not included in the printed form.
        return "CranePositionOccupant{" +
                "_opsPosId='" + _opsPosId + '\'' +
                ", _powGkey=" + _powGkey +
                ", _slotTypeEnum=" + _slotTypeEnum +
                ", _ufvGkey=" + _ufvGkey +
                ", _unitId='" + _unitId + '\'' +
                ", _unitReference='" + _unitReference + '\'' +
                ", _cheGkey=" + _cheGkey +
                ", _blocked=" + _blocked +
                ", _posBin=" + _posBin +
                ", _posTier=" + _posTier +
                ", _csoGkey=" + _csoGkey +
                '}';
    }

}
