/* Stand-in for the platform's com.talbero.inventory.business.moves.WorkInstruction, which is not in this tree. */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;

/**
 * A planned move of a unit (through its yard visit) or of a to-be-determined unit to a position, queued in a work
 * queue. Move numbers order the moves of one unit; sequence numbers order the moves of one queue.
 */
public class WorkInstruction extends HibernatingEntity {

    private Long _wiGkey;
    private Long _wiPkey;
    private UnitYardVisit _wiUyv;
    private TbdUnit _wiTbdUnit;
    private WorkQueue _wiWorkQueue;
    private WiMoveKindEnum _wiMoveKind;
    private WiMoveStageEnum _wiMoveStage;
    private Double _wiMoveNumber;
    private Long _wiSequence;
    private LocPosition _wiPosition;
    private LocPosition _wiFromPosition;
    private Date _wiEstimatedMoveTime;
    private Long _wiPushrateTimeOffset;
    private Boolean _wiEcStateDispatch = Boolean.FALSE;
    private Boolean _wiEcStateItvDispatch = Boolean.FALSE;
    private Boolean _wiIsTandemWithNext = Boolean.FALSE;
    private Boolean _wiIsTandemWithPrevious = Boolean.FALSE;
    private TwinWithEnum _wiTwinWith = TwinWithEnum.NONE;
    private DoorDirectionEnum _wiDoorDirection;
    private WorkAssignment _wiCheWorkAssignment;
    private WorkAssignment _wiItvWorkAssignment;
    private Che _wiChe;
    private Che _wiItv;
    private WiSuspendStateEnum _wiSuspendState = WiSuspendStateEnum.NONE;
    private Boolean _wiIsDefiniteMove = Boolean.FALSE;
    private Boolean _wiIsAlmostCurrent = Boolean.FALSE;
    private Boolean _wiIsAlmostImminent = Boolean.FALSE;
    private Boolean _wiIsImminentMove = Boolean.FALSE;
    private Boolean _wiIsBimSwappable = Boolean.FALSE;
    private Boolean _wiTwinIntendedFetch = Boolean.FALSE;
    private String _wiCarrierLocId;
    private LocTypeEnum _wiCarrierLocType;
    private Boolean _wiIsExecutable = Boolean.TRUE;
    private Boolean _wiIsLocked = Boolean.FALSE;
    private Boolean _wiIsConfirmed = Boolean.FALSE;
    private Boolean _wiHasActiveAlarm = Boolean.FALSE;
    private Boolean _wiTwinIntendedCarry = Boolean.FALSE;
    private Boolean _wiTwinIntendedPut = Boolean.FALSE;
    // further fields of the entity, kept as given
    private String _mvhsCarryCheId;
    private Long _mvhsCarryCheIndex;
    private String _mvhsFetchCheId;
    private Long _mvhsFetchCheIndex;
    private String _mvhsPutCheId;
    private Date _mvhsTimeFetch;
    private Date _mvhsTimePut;
    private Boolean _mvhsTwinCarry;
    private Boolean _mvhsTwinFetch;
    private Boolean _mvhsTwinPut;
    private Long _wiActualSequence;
    private WorkInstruction _wiActualVesselTwinWi;
    private Long _wiActualVesselTwinWiPkey;
    private Long _wiArGkey;
    private String _wiConfirmedMoveStage;
    private String _wiCraneLane;
    private Long _wiCraneLaneTier;
    private Boolean _wiEcHold;
    private Boolean _wiEcStateDispatchRequest;
    private Boolean _wiEcStateFetch;
    private Long _wiEmtTimeHorizonMin;
    private Che _wiIntendedChe;
    private Boolean _wiIsStrictLoad;
    private String _wiItvId;
    private Che _wiNominatedChe;

    public WorkInstruction() {
    }

    public static WorkInstruction hydrate(Serializable inPrimaryKey) {
        return inPrimaryKey == null ? null : HibernateApi.getInstance().load(WorkInstruction.class, inPrimaryKey);
    }

    /** A new, empty (unsaved) work instruction. */
    public static WorkInstruction createWorkInstruction() {
        return new WorkInstruction();
    }

    /** A new saved work instruction moving the unit of the yard visit to the position, planned. */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, Double inMoveNumber, WorkQueue inWq, Long inSequence,
                                                        LocPosition inPosition) {
        WorkInstruction wi = new WorkInstruction();
        wi._wiUyv = inUyv;
        wi._wiMoveNumber = inMoveNumber;
        wi._wiWorkQueue = inWq;
        wi._wiSequence = inSequence;
        wi._wiPosition = inPosition;
        wi._wiMoveStage = WiMoveStageEnum.PLANNED;
        HibernateApi.getInstance().save(wi);
        return wi;
    }

    /** The work instruction of the yard visit with that move number, created (planned to the unit's position) if none. */
    public static WorkInstruction findOrCreateWorkInstruction(UnitYardVisit inUyv, double inMoveNumber, WorkQueue inWq, int inSequence) {
        for (WorkInstruction wi : inUyv.getUyvWiList()) {
            if (wi.getWiMoveNumber() != null && wi.getWiMoveNumber() == inMoveNumber) {
                return wi;
            }
        }
        LocPosition position = inUyv.getUyvUfv() == null ? null : inUyv.getUyvUfv().getUfvLastKnownPosition();
        return createWorkInstruction(inUyv, inMoveNumber, inWq, (long) inSequence, position);
    }

    /** Plans the move of the yard visit with that move number to the position, reusing its work instruction if any. */
    public static WorkInstruction createOrUpdateWorkInstructionToPosition(UnitYardVisit inUyv, double inMoveNumber, WorkQueue inWq,
                                                                          LocPosition inPosition) {
        for (WorkInstruction wi : inUyv.getUyvWiList()) {
            if (wi.getWiMoveNumber() != null && wi.getWiMoveNumber() == inMoveNumber) {
                wi.updateWiWorkQueue(inWq);
                wi.updateWiPosition(inPosition);
                return wi;
            }
        }
        return createWorkInstruction(inUyv, inMoveNumber, inWq, inWq == null ? null : inWq.getNextSequenceNbrForNewWi(), inPosition);
    }

    /** The stored work instructions of the unit facility visit, by move number. */
    public static List<WorkInstruction> findWorkInstructionByUfvGkey(Serializable inUfvGkey) {
        List<WorkInstruction> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"))) {
            WorkInstruction wi = (WorkInstruction) each;
            UnitFacilityVisit ufv = wi.getWiUfv();
            if (ufv != null && ufv.getPrimaryKey() != null && ufv.getPrimaryKey().equals(inUfvGkey)) {
                result.add(wi);
            }
        }
        result.sort((inA, inB) -> Double.compare(moveNumberOf(inA), moveNumberOf(inB)));
        return result;
    }

    private static double moveNumberOf(WorkInstruction inWi) {
        return inWi.getWiMoveNumber() == null ? 0d : inWi.getWiMoveNumber();
    }

    @Override
    public Serializable getPrimaryKey() {
        return _wiGkey;
    }

    public Long getWiGkey() {
        return _wiGkey;
    }

    protected void setWiGkey(Long inWiGkey) {
        _wiGkey = inWiGkey;
    }

    public Long getWiPkey() {
        return _wiPkey;
    }

    public void setWiPkey(Long inWiPkey) {
        _wiPkey = inWiPkey;
    }

    public UnitYardVisit getWiUyv() {
        return _wiUyv;
    }

    public void setWiUyv(UnitYardVisit inWiUyv) {
        _wiUyv = inWiUyv;
    }

    /** The unit facility visit moved, through the yard visit. */
    public UnitFacilityVisit getWiUfv() {
        return _wiUyv == null ? null : _wiUyv.getUyvUfv();
    }

    /** The facility of the unit moved. */
    public Facility getWiFacility() {
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getUfvFacility();
    }

    /** The yard of the move. */
    public Yard getWiYard() {
        return _wiUyv == null ? null : _wiUyv.getUyvYard();
    }

    public TbdUnit getWiTbdUnit() {
        return _wiTbdUnit;
    }

    public void setWiTbdUnit(TbdUnit inWiTbdUnit) {
        _wiTbdUnit = inWiTbdUnit;
    }

    /** Whether the move is for a to-be-determined unit rather than a known one. */
    public boolean isForTbdUnit() {
        return _wiTbdUnit != null;
    }

    public WorkQueue getWiWorkQueue() {
        return _wiWorkQueue;
    }

    public void setWiWorkQueue(WorkQueue inWiWorkQueue) {
        _wiWorkQueue = inWiWorkQueue;
    }

    public void updateWiWorkQueue(WorkQueue inWorkQueue) {
        _wiWorkQueue = inWorkQueue;
    }

    public WiMoveKindEnum getWiMoveKind() {
        return _wiMoveKind;
    }

    public void setWiMoveKind(WiMoveKindEnum inWiMoveKind) {
        _wiMoveKind = inWiMoveKind;
    }

    public void updateWiMoveKind(WiMoveKindEnum inMoveKind) {
        _wiMoveKind = inMoveKind;
    }

    public WiMoveStageEnum getWiMoveStage() {
        return _wiMoveStage;
    }

    public void setWiMoveStage(WiMoveStageEnum inWiMoveStage) {
        _wiMoveStage = inWiMoveStage;
    }

    public void updateWiMoveStage(WiMoveStageEnum inMoveStage) {
        _wiMoveStage = inMoveStage;
    }

    public boolean isWiMoveComplete() {
        return WiMoveStageEnum.COMPLETE.equals(_wiMoveStage);
    }

    public Double getWiMoveNumber() {
        return _wiMoveNumber;
    }

    public void setWiMoveNumber(Double inWiMoveNumber) {
        _wiMoveNumber = inWiMoveNumber;
    }

    public void updateWiMoveNumber(double inMoveNumber) {
        _wiMoveNumber = inMoveNumber;
    }

    /** A move number for a new move right after this one: half way to the next move of the unit, or one more. */
    public Double calculateNewWiMoveNumberNext() {
        double current = moveNumberOf(this);
        WorkInstruction next = getNextWorkInstruction();
        return next == null ? current + 1d : (current + moveNumberOf(next)) / 2d;
    }

    public Long getWiSequence() {
        return _wiSequence;
    }

    public void setWiSequence(Long inWiSequence) {
        _wiSequence = inWiSequence;
    }

    public LocPosition getWiPosition() {
        return _wiPosition;
    }

    public void setWiPosition(LocPosition inWiPosition) {
        _wiPosition = inWiPosition;
    }

    public void updateWiPosition(LocPosition inPosition) {
        _wiPosition = inPosition;
    }

    /** Where the move takes the unit. */
    public LocPosition getWiToPosition() {
        return _wiPosition;
    }

    /** Where the move starts: where the unit's previous move takes it, else where the unit is. */
    public LocPosition getWiFromPosition() {
        if (_wiFromPosition != null) {
            return _wiFromPosition;
        }
        WorkInstruction previous = getPreviousWorkInstruction();
        if (previous != null) {
            return previous.getWiPosition();
        }
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getUfvLastKnownPosition();
    }

    public void setWiFromPosition(LocPosition inWiFromPosition) {
        _wiFromPosition = inWiFromPosition;
    }

    /** The other moves of the same unit, by move number. */
    private List<WorkInstruction> getUnitWis() {
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? Collections.<WorkInstruction>emptyList() : findWorkInstructionByUfvGkey(ufv.getPrimaryKey());
    }

    /** The moves of the same unit that follow this one. */
    public List<WorkInstruction> getNextWorkInstructions() {
        List<WorkInstruction> result = new ArrayList<>();
        for (WorkInstruction wi : getUnitWis()) {
            if (wi != this && moveNumberOf(wi) > moveNumberOf(this)) {
                result.add(wi);
            }
        }
        return result;
    }

    public WorkInstruction getNextWorkInstruction() {
        List<WorkInstruction> next = getNextWorkInstructions();
        return next.isEmpty() ? null : next.get(0);
    }

    public WorkInstruction getPreviousWorkInstruction() {
        WorkInstruction previous = null;
        for (WorkInstruction wi : getUnitWis()) {
            if (wi != this && moveNumberOf(wi) < moveNumberOf(this)) {
                previous = wi;
            }
        }
        return previous;
    }

    /** Where the unit's next move (after this one) takes it, or null. */
    public LocPosition getNextWiPosition() {
        WorkInstruction next = getNextWorkInstruction();
        return next == null ? null : next.getWiPosition();
    }

    public Date getWiEstimatedMoveTime() {
        return _wiEstimatedMoveTime;
    }

    public void setWiEstimatedMoveTime(Date inWiEstimatedMoveTime) {
        _wiEstimatedMoveTime = inWiEstimatedMoveTime;
    }

    public void setEstimatedMoveTime(Date inEstimatedMoveTime) {
        _wiEstimatedMoveTime = inEstimatedMoveTime;
    }

    public Long getWiPushrateTimeOffset() {
        return _wiPushrateTimeOffset;
    }

    public void setWiPushrateTimeOffset(Long inOffset) {
        _wiPushrateTimeOffset = inOffset;
    }

    public void updateWiPushrateTimeOffset(long inOffset) {
        _wiPushrateTimeOffset = inOffset;
    }

    public Boolean getWiEcStateDispatch() {
        return _wiEcStateDispatch;
    }

    public void setWiEcStateDispatch(Boolean inValue) {
        _wiEcStateDispatch = inValue;
    }

    public void updateWiEcStateDispatch(boolean inValue) {
        _wiEcStateDispatch = inValue;
    }

    public Boolean getWiEcStateItvDispatch() {
        return _wiEcStateItvDispatch;
    }

    public void setWiEcStateItvDispatch(Boolean inValue) {
        _wiEcStateItvDispatch = inValue;
    }

    /** Whether the move has been dispatched to a chassis or truck (an ITV). */
    public boolean isDispatchedToChassisOrTt() {
        return _wiItv != null && Boolean.TRUE.equals(_wiEcStateItvDispatch);
    }

    /** Whether the unit is on an automated ITV carrying out this move. */
    public boolean isBeingCarriedByAutomatedItv() {
        return _wiItv != null && WiMoveStageEnum.CARRY_UNDERWAY.equals(_wiMoveStage);
    }

    public Boolean getWiIsTandemWithNext() {
        return _wiIsTandemWithNext;
    }

    public void setWiIsTandemWithNext(Boolean inValue) {
        _wiIsTandemWithNext = inValue;
    }

    public void updateWiIsTandemWithNext(boolean inValue) {
        _wiIsTandemWithNext = inValue;
    }

    public Boolean getWiIsTandemWithPrevious() {
        return _wiIsTandemWithPrevious;
    }

    public void setWiIsTandemWithPrevious(Boolean inValue) {
        _wiIsTandemWithPrevious = inValue;
    }

    public void updateWiIsTandemWithPrevious(boolean inValue) {
        _wiIsTandemWithPrevious = inValue;
    }

    public TwinWithEnum getWiTwinWith() {
        return _wiTwinWith;
    }

    public void setWiTwinWith(TwinWithEnum inWiTwinWith) {
        _wiTwinWith = inWiTwinWith;
    }

    public DoorDirectionEnum getWiDoorDirection() {
        return _wiDoorDirection;
    }

    public void setWiDoorDirection(DoorDirectionEnum inValue) {
        _wiDoorDirection = inValue;
    }

    public void updateWiDoorDirection(DoorDirectionEnum inValue) {
        _wiDoorDirection = inValue;
    }

    public WorkAssignment getWiCheWorkAssignment() {
        return _wiCheWorkAssignment;
    }

    public void setWiCheWorkAssignment(WorkAssignment inValue) {
        _wiCheWorkAssignment = inValue;
    }

    public void updateWiCheWorkAssignment(WorkAssignment inValue) {
        _wiCheWorkAssignment = inValue;
    }

    public WorkAssignment getWiItvWorkAssignment() {
        return _wiItvWorkAssignment;
    }

    public void setWiItvWorkAssignment(WorkAssignment inValue) {
        _wiItvWorkAssignment = inValue;
    }

    public Che getWiChe() {
        return _wiChe;
    }

    public void setWiChe(Che inValue) {
        _wiChe = inValue;
    }

    public Che getWiItv() {
        return _wiItv;
    }

    public void setWiItv(Che inValue) {
        _wiItv = inValue;
    }

    public WiSuspendStateEnum getWiSuspendState() {
        return _wiSuspendState;
    }

    public void setWiSuspendState(WiSuspendStateEnum inValue) {
        _wiSuspendState = inValue;
    }

    public Boolean getWiIsDefiniteMove() {
        return _wiIsDefiniteMove;
    }

    public void setWiIsDefiniteMove(Boolean inValue) {
        _wiIsDefiniteMove = inValue;
    }

    public Boolean getWiIsAlmostCurrent() {
        return _wiIsAlmostCurrent;
    }

    public void setWiIsAlmostCurrent(Boolean inValue) {
        _wiIsAlmostCurrent = inValue;
    }

    public Boolean getWiIsAlmostImminent() {
        return _wiIsAlmostImminent;
    }

    public void setWiIsAlmostImminent(Boolean inValue) {
        _wiIsAlmostImminent = inValue;
    }

    public Boolean getWiIsImminentMove() {
        return _wiIsImminentMove;
    }

    public void setWiIsImminentMove(Boolean inValue) {
        _wiIsImminentMove = inValue;
    }

    public Boolean getWiIsBimSwappable() {
        return _wiIsBimSwappable;
    }

    public void setWiIsBimSwappable(Boolean inValue) {
        _wiIsBimSwappable = inValue;
    }

    public Boolean getWiTwinIntendedFetch() {
        return _wiTwinIntendedFetch;
    }

    public void setWiTwinIntendedFetch(Boolean inValue) {
        _wiTwinIntendedFetch = inValue;
    }

    public String getWiCarrierLocId() {
        return _wiCarrierLocId;
    }

    public void setWiCarrierLocId(String inValue) {
        _wiCarrierLocId = inValue;
    }

    public LocTypeEnum getWiCarrierLocType() {
        return _wiCarrierLocType;
    }

    public void setWiCarrierLocType(LocTypeEnum inValue) {
        _wiCarrierLocType = inValue;
    }

    public ValueObject getValueObject(MetafieldIdList inFields) {
        return UnitFacilityVisit.valueObjectOf(this, inFields);
    }

    /** A one-line description of the move for logs. */
    public String describeWi() {
        UnitFacilityVisit ufv = getWiUfv();
        String unitId = ufv != null && ufv.getUfvUnit() != null ? ufv.getUfvUnit().getUnitId()
                : _wiTbdUnit != null ? "TBD" + _wiTbdUnit.getPrimaryKey() : null;
        return "WI[" + _wiGkey + "] " + unitId + " " + _wiMoveKind + " #" + _wiMoveNumber + " " + _wiMoveStage + " -> " + _wiPosition;
    }

    public String describeWiInclDispatchStateInfo() {
        return describeWi() + " dispatch=" + _wiEcStateDispatch + " itvDispatch=" + _wiEcStateItvDispatch;
    }

    public Boolean getWiIsExecutable() {
        return _wiIsExecutable;
    }

    public void setWiIsExecutable(Boolean inValue) {
        _wiIsExecutable = inValue;
    }

    public Boolean getWiIsLocked() {
        return _wiIsLocked;
    }

    public void setWiIsLocked(Boolean inValue) {
        _wiIsLocked = inValue;
    }

    public Boolean getWiIsConfirmed() {
        return _wiIsConfirmed;
    }

    public void setWiIsConfirmed(Boolean inValue) {
        _wiIsConfirmed = inValue;
    }

    public Boolean getWiHasActiveAlarm() {
        return _wiHasActiveAlarm;
    }

    public void setWiHasActiveAlarm(Boolean inValue) {
        _wiHasActiveAlarm = inValue;
    }

    public Boolean getWiTwinIntendedCarry() {
        return _wiTwinIntendedCarry;
    }

    public void setWiTwinIntendedCarry(Boolean inValue) {
        _wiTwinIntendedCarry = inValue;
    }

    public Boolean getWiTwinIntendedPut() {
        return _wiTwinIntendedPut;
    }

    public void setWiTwinIntendedPut(Boolean inValue) {
        _wiTwinIntendedPut = inValue;
    }

    @Override
    public String toString() {
        return describeWi();
    }

    public String getMvhsCarryCheId() {
        return _mvhsCarryCheId;
    }

    public void setMvhsCarryCheId(String inValue) {
        _mvhsCarryCheId = inValue;
    }

    public Long getMvhsCarryCheIndex() {
        return _mvhsCarryCheIndex;
    }

    public void setMvhsCarryCheIndex(Long inValue) {
        _mvhsCarryCheIndex = inValue;
    }

    public String getMvhsFetchCheId() {
        return _mvhsFetchCheId;
    }

    public void setMvhsFetchCheId(String inValue) {
        _mvhsFetchCheId = inValue;
    }

    public Long getMvhsFetchCheIndex() {
        return _mvhsFetchCheIndex;
    }

    public void setMvhsFetchCheIndex(Long inValue) {
        _mvhsFetchCheIndex = inValue;
    }

    public String getMvhsPutCheId() {
        return _mvhsPutCheId;
    }

    public void setMvhsPutCheId(String inValue) {
        _mvhsPutCheId = inValue;
    }

    public Date getMvhsTimeFetch() {
        return _mvhsTimeFetch;
    }

    public void setMvhsTimeFetch(Date inValue) {
        _mvhsTimeFetch = inValue;
    }

    public Date getMvhsTimePut() {
        return _mvhsTimePut;
    }

    public void setMvhsTimePut(Date inValue) {
        _mvhsTimePut = inValue;
    }

    public Boolean getMvhsTwinCarry() {
        return _mvhsTwinCarry;
    }

    public void setMvhsTwinCarry(Boolean inValue) {
        _mvhsTwinCarry = inValue;
    }

    public Boolean getMvhsTwinFetch() {
        return _mvhsTwinFetch;
    }

    public void setMvhsTwinFetch(Boolean inValue) {
        _mvhsTwinFetch = inValue;
    }

    public Boolean getMvhsTwinPut() {
        return _mvhsTwinPut;
    }

    public void setMvhsTwinPut(Boolean inValue) {
        _mvhsTwinPut = inValue;
    }

    public Long getWiActualSequence() {
        return _wiActualSequence;
    }

    public void setWiActualSequence(Long inValue) {
        _wiActualSequence = inValue;
    }

    public WorkInstruction getWiActualVesselTwinWi() {
        return _wiActualVesselTwinWi;
    }

    public void setWiActualVesselTwinWi(WorkInstruction inValue) {
        _wiActualVesselTwinWi = inValue;
    }

    public Long getWiActualVesselTwinWiPkey() {
        return _wiActualVesselTwinWiPkey;
    }

    public void setWiActualVesselTwinWiPkey(Long inValue) {
        _wiActualVesselTwinWiPkey = inValue;
    }

    public Long getWiArGkey() {
        return _wiArGkey;
    }

    public void setWiArGkey(Long inValue) {
        _wiArGkey = inValue;
    }

    public String getWiConfirmedMoveStage() {
        return _wiConfirmedMoveStage;
    }

    public void setWiConfirmedMoveStage(String inValue) {
        _wiConfirmedMoveStage = inValue;
    }

    public String getWiCraneLane() {
        return _wiCraneLane;
    }

    public void setWiCraneLane(String inValue) {
        _wiCraneLane = inValue;
    }

    public Long getWiCraneLaneTier() {
        return _wiCraneLaneTier;
    }

    public void setWiCraneLaneTier(Long inValue) {
        _wiCraneLaneTier = inValue;
    }

    public Boolean getWiEcHold() {
        return _wiEcHold;
    }

    public void setWiEcHold(Boolean inValue) {
        _wiEcHold = inValue;
    }

    public Boolean getWiEcStateDispatchRequest() {
        return _wiEcStateDispatchRequest;
    }

    public void setWiEcStateDispatchRequest(Boolean inValue) {
        _wiEcStateDispatchRequest = inValue;
    }

    public Boolean getWiEcStateFetch() {
        return _wiEcStateFetch;
    }

    public void setWiEcStateFetch(Boolean inValue) {
        _wiEcStateFetch = inValue;
    }

    public Long getWiEmtTimeHorizonMin() {
        return _wiEmtTimeHorizonMin;
    }

    public void setWiEmtTimeHorizonMin(Long inValue) {
        _wiEmtTimeHorizonMin = inValue;
    }

    public Che getWiIntendedChe() {
        return _wiIntendedChe;
    }

    public void setWiIntendedChe(Che inValue) {
        _wiIntendedChe = inValue;
    }

    public Boolean getWiIsStrictLoad() {
        return _wiIsStrictLoad;
    }

    public void setWiIsStrictLoad(Boolean inValue) {
        _wiIsStrictLoad = inValue;
    }

    public String getWiItvId() {
        return _wiItvId;
    }

    public void setWiItvId(String inValue) {
        _wiItvId = inValue;
    }

    public Che getWiNominatedChe() {
        return _wiNominatedChe;
    }

    public void setWiNominatedChe(Che inValue) {
        _wiNominatedChe = inValue;
    }
}
