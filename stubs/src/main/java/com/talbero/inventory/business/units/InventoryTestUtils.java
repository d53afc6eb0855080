/* Stand-in for the platform's com.talbero.inventory.business.units.InventoryTestUtils, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.xpscache.util.XpsEcParameters;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Test helpers building inventory: containers, units in the yard, work queues, work instructions; and purging it.
 */
public class InventoryTestUtils {

    private static final String DEFAULT_EQUIP_TYPE = "2200";

    private InventoryTestUtils() {
    }

    // ----- containers and units

    public static Container findOrCreateTestContainer(String inEqId, String inEqTypeId) throws BizViolation {
        return Container.findOrCreateContainer(inEqId, inEqTypeId, DataSourceEnum.TESTING);
    }

    public static Container createContainer(String inEqId, String inEqTypeId) {
        try {
            return findOrCreateTestContainer(inEqId, inEqTypeId);
        } catch (BizViolation e) {
            throw BizFailure.wrap(e);
        }
    }

    /**
     * Creates a unit for the container, in the yard at the slot (or at no slot when it is null), with an active visit
     * that came with the inbound and leaves with the outbound carrier visit.
     */
    public static Unit createYardUnit(Container inContainer, Yard inYard, String inSlot, CarrierVisit inIbCv, CarrierVisit inObCv)
            throws BizViolation {
        LocPosition position = LocPosition.createYardPosition(inYard, inSlot, null,
                inContainer.getEqEquipType() == null ? null : inContainer.getEqEquipType().getEqtypBasicLength(), inSlot != null);
        UnitFacilityVisit ufv = new UnitManager().createYardBornUnit(inContainer, position, null);
        ufv.setUfvActualIbCv(inIbCv);
        ufv.setUfvIntendedObCv(inObCv);
        ufv.setUfvActualObCv(inObCv);
        return ufv.getUfvUnit();
    }

    /** A unit in the thread's yard at the slot, with generic truck visits as carriers. */
    public static UnitFacilityVisit createInYardUfv(Container inContainer, String inSlot) {
        try {
            Complex complex = ContextHelper.getThreadComplex();
            return createYardUnit(inContainer, ContextHelper.getThreadYard(), inSlot, CarrierVisit.getGenericTruckVisit(complex),
                    CarrierVisit.getGenericTruckVisit(complex)).getUnitActiveUfvNowActive();
        } catch (BizViolation e) {
            throw BizFailure.wrap(e);
        }
    }

    public static UnitFacilityVisit makeUfv(String inEqId, UfvTransitStateEnum inTransitState) throws BizViolation {
        Complex complex = ContextHelper.getThreadComplex();
        return makeUfv(inEqId, DEFAULT_EQUIP_TYPE, inTransitState, CarrierVisit.getGenericTruckVisit(complex),
                CarrierVisit.getGenericVesselVisit(complex), null);
    }

    public static UnitFacilityVisit makeUfv(String inEqId, UfvTransitStateEnum inTransitState, CarrierVisit inIbCv, CarrierVisit inObCv,
                                            String inSlot) throws BizViolation {
        return makeUfv(inEqId, DEFAULT_EQUIP_TYPE, inTransitState, inIbCv, inObCv, inSlot);
    }

    /** A unit of a (found or created) container of the type, with a visit in the given transit state, in the thread's yard. */
    public static UnitFacilityVisit makeUfv(String inEqId, String inEqTypeId, UfvTransitStateEnum inTransitState, CarrierVisit inIbCv,
                                            CarrierVisit inObCv, String inSlot) throws BizViolation {
        Unit unit = createYardUnit(findOrCreateTestContainer(inEqId, inEqTypeId), ContextHelper.getThreadYard(), inSlot, inIbCv, inObCv);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        ufv.setUfvTransitState(inTransitState);
        if (UfvTransitStateEnum.S70_DEPARTED.equals(inTransitState)) {
            ufv.setUfvVisitState(UnitVisitStateEnum.DEPARTED);
        } else if (UfvTransitStateEnum.S99_RETIRED.equals(inTransitState)) {
            ufv.setUfvVisitState(UnitVisitStateEnum.RETIRED);
        }
        return ufv;
    }

    // ----- work

    public static WorkQueue findOrCreateWorkQueue(String inWqName, WqTypeEnum inWqType) {
        return findOrCreateWorkQueue(inWqName, inWqType, true);
    }

    public static WorkQueue findOrCreateWorkQueue(String inWqName, WqTypeEnum inWqType, boolean inIsActive) {
        XpsDbManagerId.registerEntity(WorkQueue.class, 1);
        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), inWqName);
        wq.updateWqType(inWqType);
        wq.setActive(inIsActive);
        return wq;
    }

    /** The point of work of the thread's yard with that name, created if there is none; a pool given becomes its owner. */
    public static PointOfWork findOrCreatePointOfWork(String inPowName, ChePool inPool) {
        Yard yard = ContextHelper.getThreadYard();
        DomainQuery dq = QueryUtils.createDomainQuery("PointOfWork")
                .addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_NAME, inPowName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_YARD, yard.getYrdGkey()));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        PointOfWork pow;
        if (found.isEmpty()) {
            pow = new PointOfWork();
            pow.setPointofworkYard(yard);
            pow.setPointofworkName(inPowName);
            pow.setPointofworkPkey(XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD,
                    yard.getYrdGkey()));
            HibernateApi.getInstance().save(pow);
        } else {
            pow = (PointOfWork) found.get(0);
        }
        if (inPool != null) {
            pow.updatePointofworkOwnerPool(inPool);
        }
        return pow;
    }

    /** The shift of the point of work with that name, created if there is none, (re)started at the time for the duration. */
    public static WorkShift findOrCreateWorkShift(String inName, PointOfWork inPow, Date inStartTime, long inDuration) {
        Yard yard = ContextHelper.getThreadYard();
        DomainQuery dq = QueryUtils.createDomainQuery("WorkShift")
                .addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_OWNER_POW, inPow.getPointofworkGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_SHIFT_NAME, inName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.WORKSHIFT_YARD, yard.getYrdGkey()));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        WorkShift shift;
        if (found.isEmpty()) {
            shift = new WorkShift();
            shift.setWorkshiftShiftName(inName);
            shift.setWorkshiftYard(yard);
            shift.updateWorkshiftOwnerPow(inPow);
            shift.setWorkshiftPkey(XpsPkeyGenerator.generate(25, "WorkShift", ArgoField.WORKSHIFT_PKEY, ArgoField.WORKSHIFT_YARD,
                    yard.getYrdGkey()));
            HibernateApi.getInstance().save(shift);
        } else {
            shift = (WorkShift) found.get(0);
        }
        shift.setWorkshiftStartTime(inStartTime != null ? inStartTime : new Date());
        shift.setWorkshiftDuration(inDuration);
        return shift;
    }

    /** A planned move of the yard visit's unit to where it is. */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                        WiMoveStageEnum inMoveStage) {
        return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, (LocPosition) null);
    }

    /** A move of the yard visit's unit to the slot of its yard. */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                        WiMoveStageEnum inMoveStage, String inSlotName) {
        try {
            LocPosition position = LocPosition.createYardPosition(inUyv.getUyvYard(), inSlotName, null, inUyv.getUyvUfv().getBasicLength(), true);
            return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, position);
        } catch (BizViolation e) {
            throw BizFailure.wrap(e);
        }
    }

    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                        WiMoveStageEnum inMoveStage, LocPosition inPosition) {
        return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, inPosition, 1.0d);
    }

    /** A move (with the move number) of the yard visit's unit to the position, or to where it is when none is given. */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                        WiMoveStageEnum inMoveStage, LocPosition inPosition, Double inMoveNumber) {
        XpsDbManagerId.registerEntity(WorkInstruction.class, 32);
        LocPosition position = inPosition == null ? inUyv.getUyvUfv().getUfvLastKnownPosition() : inPosition;
        WorkInstruction wi = WorkInstruction.createWorkInstruction(inUyv, inMoveNumber, inWq, inWq.getNextSequenceNbrForNewWi(), position);
        wi.setFieldValue(MovesField.WI_MOVE_KIND, inMoveKind);
        wi.setFieldValue(MovesField.WI_MOVE_STAGE, inMoveStage);
        HibernateApi.getInstance().flush();
        return wi;
    }

    // ----- settings

    /** Sets the EC parameter (kept with the XPS EC parameters, where ArgoXpsUtils reads them). */
    public static void createOrUpdateEcParameter(String inName, String inValue) {
        XpsEcParameters.setValue(inName, inValue);
    }

    // ----- purging

    /** Purges every unit whose id is the equipment id. */
    public static void purgeUnitsByEqId(String inEqId) {
        UnitManager unitManager = new UnitManager();
        List<Unit> units = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit"))) {
            Unit unit = (Unit) each;
            if (inEqId != null && inEqId.equals(unit.getUnitId())) {
                units.add(unit);
            }
        }
        for (Unit unit : units) {
            unitManager.purgeUnit(unit);
        }
        HibernateApi.getInstance().flush();
    }

    /** Purges the units with that equipment id (units are not kept per complex by this store). */
    public static void purgeUnitsByEqId(String inEqId, Complex inComplex) {
        purgeUnitsByEqId(inEqId);
    }

    public static void purgeAllDeckingHistoryRecords() {
        HibernateApi.getInstance().deleteByDomainQuery(QueryUtils.createDomainQuery("DeckingHistory"));
        HibernateApi.getInstance().flush();
    }
}
