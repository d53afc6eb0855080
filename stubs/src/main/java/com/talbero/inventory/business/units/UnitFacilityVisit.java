/* Stand-in for the platform's com.talbero.inventory.business.units.UnitFacilityVisit, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The visit of a unit to a facility: where it is (last known position), how far through the facility it is (transit
 * and visit state), the carriers it came and leaves with, and its visits to the yards of the facility.
 */
public class UnitFacilityVisit extends HibernatingEntity {

    private Long _ufvGkey;
    private Unit _ufvUnit;
    private Facility _ufvFacility;
    private LocPosition _ufvLastKnownPosition;
    private LocPosition _ufvArrivePosition;
    private UfvTransitStateEnum _ufvTransitState;
    private UnitVisitStateEnum _ufvVisitState;
    private CarrierVisit _ufvActualIbCv;
    private CarrierVisit _ufvActualObCv;
    private CarrierVisit _ufvIntendedObCv;
    private DoorDirectionEnum _ufvDoorDirection;
    private String _ufvStackingFactor;
    private String _ufvSectionFactor;
    private String _ufvStowFactor;
    private RestowTypeEnum _ufvRestowType;
    private String _ufvHandlingReason;
    private String _ufvYardStowageType;
    private String _ufvHousekeepingCurrentSlot;
    private String _ufvHousekeepingCurrentScore;
    private String _ufvHousekeepingFutureSlot;
    private String _ufvHousekeepingFutureScore;
    private Boolean _ufvIsDirectIbToObMove;
    private String _ufvCasUnitReference;
    private String _ufvCasTransactionReference;
    private Date _ufvDlvTimeAppntmnt;
    private Boolean _ufvVisibleInSparcs = Boolean.TRUE;
    private Boolean _ufvIsSparcsStopped = Boolean.FALSE;

    public UnitFacilityVisit() {
    }

    public static UnitFacilityVisit hydrate(Serializable inPrimaryKey) {
        return inPrimaryKey == null ? null : HibernateApi.getInstance().load(UnitFacilityVisit.class, inPrimaryKey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _ufvGkey;
    }

    public Long getUfvGkey() {
        return _ufvGkey;
    }

    protected void setUfvGkey(Long inUfvGkey) {
        _ufvGkey = inUfvGkey;
    }

    public Unit getUfvUnit() {
        return _ufvUnit;
    }

    public void setUfvUnit(Unit inUfvUnit) {
        _ufvUnit = inUfvUnit;
    }

    public Facility getUfvFacility() {
        return _ufvFacility;
    }

    public void setUfvFacility(Facility inUfvFacility) {
        _ufvFacility = inUfvFacility;
    }

    public LocPosition getUfvLastKnownPosition() {
        return _ufvLastKnownPosition;
    }

    public void setUfvLastKnownPosition(LocPosition inUfvLastKnownPosition) {
        _ufvLastKnownPosition = inUfvLastKnownPosition;
    }

    public LocPosition getUfvArrivePosition() {
        return _ufvArrivePosition;
    }

    public void setUfvArrivePosition(LocPosition inUfvArrivePosition) {
        _ufvArrivePosition = inUfvArrivePosition;
    }

    public UfvTransitStateEnum getUfvTransitState() {
        return _ufvTransitState;
    }

    public void setUfvTransitState(UfvTransitStateEnum inUfvTransitState) {
        _ufvTransitState = inUfvTransitState;
    }

    public UnitVisitStateEnum getUfvVisitState() {
        return _ufvVisitState;
    }

    public void setUfvVisitState(UnitVisitStateEnum inUfvVisitState) {
        _ufvVisitState = inUfvVisitState;
    }

    /** Whether this visit is still going on (not departed nor retired). */
    public boolean isActive() {
        return _ufvVisitState == null || UnitVisitStateEnum.ACTIVE.equals(_ufvVisitState);
    }

    public CarrierVisit getUfvActualIbCv() {
        return _ufvActualIbCv;
    }

    public void setUfvActualIbCv(CarrierVisit inUfvActualIbCv) {
        _ufvActualIbCv = inUfvActualIbCv;
    }

    public CarrierVisit getUfvActualObCv() {
        return _ufvActualObCv;
    }

    public void setUfvActualObCv(CarrierVisit inUfvActualObCv) {
        _ufvActualObCv = inUfvActualObCv;
    }

    public CarrierVisit getUfvIntendedObCv() {
        return _ufvIntendedObCv;
    }

    public void setUfvIntendedObCv(CarrierVisit inUfvIntendedObCv) {
        _ufvIntendedObCv = inUfvIntendedObCv;
    }

    public DoorDirectionEnum getUfvDoorDirection() {
        return _ufvDoorDirection;
    }

    public void setUfvDoorDirection(DoorDirectionEnum inUfvDoorDirection) {
        _ufvDoorDirection = inUfvDoorDirection;
    }

    public void updateCurrentDoorDir(DoorDirectionEnum inDoorDirection) {
        _ufvDoorDirection = inDoorDirection;
    }

    /** Takes over the door direction planned by the next work instruction, when it plans one. */
    public void updateCurrentDoorDir() {
        WorkInstruction next = getNextWorkInstruction();
        if (next != null && next.getWiDoorDirection() != null) {
            _ufvDoorDirection = next.getWiDoorDirection();
        }
    }

    /**
     * Whether a container with the given door direction has its doors towards the front of a block running in the
     * given compass direction. FWD (and an unknown or free direction) counts as forward, AFT as backward; a compass
     * door direction is forward when it points the way the block runs.
     */
    public static boolean doorsFacingFwd(CompassDirectionEnum inBlockDirection, DoorDirectionEnum inDoorDirection) {
        if (inDoorDirection == null || DoorDirectionEnum.FWD.equals(inDoorDirection)
                || DoorDirectionEnum.ANY.equals(inDoorDirection) || DoorDirectionEnum.UNKNOWN.equals(inDoorDirection)) {
            return true;
        }
        if (DoorDirectionEnum.AFT.equals(inDoorDirection)) {
            return false;
        }
        if (inBlockDirection == null) {
            return true;
        }
        String door = inDoorDirection.getKey();
        String block = inBlockDirection.getKey();
        return door.equalsIgnoreCase(block) || (block.length() == 1 && door.charAt(0) == Character.toUpperCase(block.charAt(0)));
    }

    public String getUfvStackingFactor() {
        return _ufvStackingFactor;
    }

    public void setUfvStackingFactor(String inUfvStackingFactor) {
        _ufvStackingFactor = inUfvStackingFactor;
    }

    public String getUfvSectionFactor() {
        return _ufvSectionFactor;
    }

    public void setUfvSectionFactor(String inUfvSectionFactor) {
        _ufvSectionFactor = inUfvSectionFactor;
    }

    public String getUfvStowFactor() {
        return _ufvStowFactor;
    }

    public void setUfvStowFactor(String inUfvStowFactor) {
        _ufvStowFactor = inUfvStowFactor;
    }

    public RestowTypeEnum getUfvRestowType() {
        return _ufvRestowType;
    }

    public void setUfvRestowType(RestowTypeEnum inUfvRestowType) {
        _ufvRestowType = inUfvRestowType;
    }

    public String getUfvHandlingReason() {
        return _ufvHandlingReason;
    }

    public void setUfvHandlingReason(String inUfvHandlingReason) {
        _ufvHandlingReason = inUfvHandlingReason;
    }

    public String getUfvYardStowageType() {
        return _ufvYardStowageType;
    }

    public void setUfvYardStowageType(String inUfvYardStowageType) {
        _ufvYardStowageType = inUfvYardStowageType;
    }

    public String getUfvHousekeepingCurrentSlot() {
        return _ufvHousekeepingCurrentSlot;
    }

    public void setUfvHousekeepingCurrentSlot(String inSlot) {
        _ufvHousekeepingCurrentSlot = inSlot;
    }

    public String getUfvHousekeepingCurrentScore() {
        return _ufvHousekeepingCurrentScore;
    }

    public void setUfvHousekeepingCurrentScore(String inScore) {
        _ufvHousekeepingCurrentScore = inScore;
    }

    public String getUfvHousekeepingFutureSlot() {
        return _ufvHousekeepingFutureSlot;
    }

    public void setUfvHousekeepingFutureSlot(String inSlot) {
        _ufvHousekeepingFutureSlot = inSlot;
    }

    public String getUfvHousekeepingFutureScore() {
        return _ufvHousekeepingFutureScore;
    }

    public void setUfvHousekeepingFutureScore(String inScore) {
        _ufvHousekeepingFutureScore = inScore;
    }

    public Boolean getUfvIsDirectIbToObMove() {
        return _ufvIsDirectIbToObMove;
    }

    public void setUfvIsDirectIbToObMove(Boolean inValue) {
        _ufvIsDirectIbToObMove = inValue;
    }

    public String getUfvCasUnitReference() {
        return _ufvCasUnitReference;
    }

    public void setUfvCasUnitReference(String inValue) {
        _ufvCasUnitReference = inValue;
    }

    public String getUfvCasTransactionReference() {
        return _ufvCasTransactionReference;
    }

    public void setUfvCasTransactionReference(String inValue) {
        _ufvCasTransactionReference = inValue;
    }

    public Date getUfvDlvTimeAppntmnt() {
        return _ufvDlvTimeAppntmnt;
    }

    public void setUfvDlvTimeAppntmnt(Date inValue) {
        _ufvDlvTimeAppntmnt = inValue;
    }

    public Boolean getUfvVisibleInSparcs() {
        return _ufvVisibleInSparcs;
    }

    public void setUfvVisibleInSparcs(Boolean inValue) {
        _ufvVisibleInSparcs = inValue;
    }

    public Boolean getUfvIsSparcsStopped() {
        return _ufvIsSparcsStopped;
    }

    public void setUfvIsSparcsStopped(Boolean inValue) {
        _ufvIsSparcsStopped = inValue;
    }

    /** The id of the unit's primary equipment; a unit is named after its primary container. */
    public String getPrimaryEqId() {
        return _ufvUnit == null ? null : _ufvUnit.getUnitId();
    }

    /** The basic length (20/40) of the unit's primary equipment type. */
    public EquipBasicLengthEnum getBasicLength() {
        Equipment eq = _ufvUnit == null ? null : _ufvUnit.getPrimaryEq();
        EquipType eqType = eq == null ? null : eq.getEqEquipType();
        return eqType == null ? null : eqType.getEqtypBasicLength();
    }

    /** The visits of this unit to yards of the facility, as stored. */
    public List<UnitYardVisit> getUfvUyvList() {
        List<UnitYardVisit> result = new ArrayList<>();
        for (Object uyv : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitYardVisit"))) {
            if (((UnitYardVisit) uyv).getUyvUfv() == this) {
                result.add((UnitYardVisit) uyv);
            }
        }
        return result;
    }

    /** This unit's visit to the given yard, or null. */
    public UnitYardVisit getUyvForYard(Yard inYard) {
        for (UnitYardVisit uyv : getUfvUyvList()) {
            Yard yard = uyv.getUyvYard();
            if (yard == inYard || (yard != null && inYard != null && yard.getPrimaryKey() != null
                    && yard.getPrimaryKey().equals(inYard.getPrimaryKey()))) {
                return uyv;
            }
        }
        return null;
    }

    /** The stored work instructions of this visit that are not complete, by ascending move number. */
    public List<WorkInstruction> getActiveWorkInstructions() {
        List<WorkInstruction> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"))) {
            WorkInstruction wi = (WorkInstruction) each;
            if (wi.getWiUfv() == this && !wi.isWiMoveComplete()) {
                result.add(wi);
            }
        }
        result.sort(Comparator.comparingDouble(inWi -> inWi.getWiMoveNumber() == null ? 0d : inWi.getWiMoveNumber()));
        return result;
    }

    /** The first work instruction still to be done for this visit, or null. */
    public WorkInstruction getNextWorkInstruction() {
        List<WorkInstruction> active = getActiveWorkInstructions();
        return active.isEmpty() ? null : active.get(0);
    }

    /** Puts the unit to a corrected position without recording a move. */
    public void correctPosition(LocPosition inPosition, boolean inRecordEvent) throws BizViolation {
        if (inPosition == null) {
            throw BizViolation.create(PropertyKeyFactory.keyWithFormat("INVENTORY_NO_POSITION", "No position given for unit {0}"), null, getPrimaryEqId());
        }
        _ufvLastKnownPosition = inPosition;
        flushPositionChange();
    }

    /** Tells the store of a position change of a stored visit, as the commit of the change would. */
    private void flushPositionChange() {
        if (getPrimaryKey() != null) {
            HibernateApi.getInstance().update(this);
        }
    }

    /** Moves the unit to the position and records the move. */
    public void move(LocPosition inToPosition, MoveInfoBean inMoveInfo) throws BizViolation {
        LocPosition from = _ufvLastKnownPosition;
        correctPosition(inToPosition, false);
        HibernateApi.getInstance().save(new MoveEvent(this, from, inToPosition));
    }

    /** Sets where the unit is now, as of the given time. */
    public void updateLastKnownPosition(LocPosition inPosition, Date inTime) {
        _ufvLastKnownPosition = inPosition;
        flushPositionChange();
    }

    /**
     * Moves the unit to the position, recording the move, or - when it already is in that slot - only corrects
     * the position.
     */
    public void moveOrCorrectPosition(LocPosition inToPosition, MoveInfoBean inMoveInfo) throws BizViolation {
        if (_ufvLastKnownPosition != null && inToPosition != null && inToPosition.getPosSlot() != null
                && inToPosition.getPosSlot().equals(_ufvLastKnownPosition.getPosSlot())) {
            correctPosition(inToPosition, false);
        } else {
            move(inToPosition, inMoveInfo);
        }
    }

    /** Moves the unit to the named slot of the yard it is in. */
    public void updateYardSlot(String inSlot) throws BizViolation {
        Yard yard = ContextHelper.getThreadYard();
        correctPosition(LocPosition.createYardPosition(yard, inSlot, null, getBasicLength(), true), false);
    }

    /** The listed fields (or all readable own fields when the list is null), references given as their keys. */
    public ValueObject getValueObject(MetafieldIdList inFields) {
        return valueObjectOf(this, inFields);
    }

    /** Builds a value object of an inventory entity, replacing entity values by their primary keys. */
    public static ValueObject valueObjectOf(HibernatingEntity inEntity, MetafieldIdList inFields) {
        ValueObject vo = new ValueObject(inEntity.getEntityName());
        vo.setEntityPrimaryKey(inEntity.getPrimaryKey());
        if (inFields != null) {
            for (MetafieldId field : inFields) {
                Object value = inEntity.getFieldValue(field);
                vo.setFieldValue(field, value instanceof HibernatingEntity ? ((HibernatingEntity) value).getPrimaryKey() : value);
            }
        }
        return vo;
    }

    @Override
    public String toString() {
        return "UnitFacilityVisit[" + (_ufvUnit == null ? null : _ufvUnit.getUnitId()) + "@" + _ufvLastKnownPosition + "]";
    }
}
