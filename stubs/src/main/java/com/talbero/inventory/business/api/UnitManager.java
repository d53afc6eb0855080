/* Stand-in for the platform's com.talbero.inventory.business.api.UnitManager (bean "unitManager"), which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Creates, moves and purges units.
 */
public class UnitManager {

    /**
     * Creates (and saves) a unit for the container with an active visit to the position's facility and a visit to the
     * position's yard, the unit being in the yard at that position; it came and leaves with the generic carrier visit.
     */
    public UnitFacilityVisit createYardBornUnit(Container inContainer, LocPosition inPosition, String inNotes) throws BizViolation {
        Yard yard = ContextHelper.getThreadYard();
        Unit unit = new Unit();
        unit.setUnitId(inContainer.getEqIdFull());
        unit.setUnitPrimaryUe(new UnitEquipment(unit, inContainer));
        HibernateApi.getInstance().save(unit.getUnitPrimaryUe());
        HibernateApi.getInstance().save(unit);
        UnitFacilityVisit ufv = new UnitFacilityVisit();
        ufv.setUfvUnit(unit);
        ufv.setUfvFacility(yard == null ? ContextHelper.getThreadFacility() : yard.getYrdFacility());
        ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
        ufv.setUfvLastKnownPosition(inPosition);
        ufv.setUfvArrivePosition(inPosition);
        // a unit born in the yard came and leaves with the complex's generic carrier visit
        CarrierVisit genericVisit = CarrierVisit.getGenericTruckVisit(ufv.getUfvFacility().getFcyComplex());
        ufv.setUfvActualIbCv(genericVisit);
        ufv.setUfvIntendedObCv(genericVisit);
        ufv.setUfvActualObCv(genericVisit);
        HibernateApi.getInstance().save(ufv);
        unit.setUnitActiveUfv(ufv);
        HibernateApi.getInstance().save(new UnitYardVisit(ufv, yard));
        return ufv;
    }

    /** For each position, the keys of the active visits of the yard whose position is that slot. */
    public Map<LocPosition, List<Serializable>> findAllInterestedUfvsBySlot(Yard inYard, List<LocPosition> inPositions,
                                                                            EquipBasicLengthEnum inLength) throws BizViolation {
        Map<LocPosition, List<Serializable>> result = new LinkedHashMap<>();
        List<UnitFacilityVisit> ufvs = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit"))) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) each;
            if (ufv.isActive() && ufv.getUfvLastKnownPosition() != null && (inYard == null || ufv.getUyvForYard(inYard) != null)) {
                ufvs.add(ufv);
            }
        }
        for (LocPosition position : inPositions) {
            List<Serializable> keys = new ArrayList<>();
            for (UnitFacilityVisit ufv : ufvs) {
                if (position != null && Objects.equals(position.getPosSlot(), ufv.getUfvLastKnownPosition().getPosSlot())) {
                    keys.add(ufv.getPrimaryKey());
                }
            }
            result.put(position, keys);
        }
        return result;
    }

    /** Whether the unit can be put on an AGV rack: standard (not out of gauge) containers only. */
    public boolean isUnitRackSuitable(UnitFacilityVisit inUfv, Map<String, Object> inRackValidationProperties) {
        return inUfv != null && inUfv.getUfvUnit() != null && !inUfv.getUfvUnit().isOutOfGuage();
    }

    /** Records that automation put the unit into the yard slot (with orientation and operational position). */
    public void recordAutomatedUnitYardMove(UnitFacilityVisit inUfv, String inSlot, String inOrientation, String inOperationalPosId)
            throws BizViolation {
        LocPosition position = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inSlot, inOrientation, inUfv.getBasicLength(), true);
        position.setPosOperationalPosId(inOperationalPosId);
        inUfv.move(position, MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, new Date()));
    }

    /** Deletes the unit with its visits, their work instructions, moves and decking records. */
    public void purgeUnit(Unit inUnit) {
        HibernateApi api = HibernateApi.getInstance();
        for (Object each : api.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit"))) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) each;
            if (ufv.getUfvUnit() != inUnit) {
                continue;
            }
            for (WorkInstruction wi : WorkInstruction.findWorkInstructionByUfvGkey(ufv.getPrimaryKey())) {
                api.delete(wi);
            }
            for (MoveEvent move : MoveEvent.getMoveHistory(ufv)) {
                api.delete(move);
            }
            for (UnitYardVisit uyv : ufv.getUfvUyvList()) {
                for (DeckingHistory dh : DeckingHistory.findDeckingHistoryForUnit(uyv.getPrimaryKey())) {
                    api.delete(dh);
                }
                api.delete(uyv);
            }
            deleteAll(api, "UfvAllocationGroup", "ufvagUfv", ufv);
            api.delete(ufv);
        }
        if (inUnit.getUnitPrimaryUe() != null && inUnit.getUnitPrimaryUe().getPrimaryKey() != null) {
            api.delete(inUnit.getUnitPrimaryUe());
        }
        api.delete(inUnit);
    }

    private static void deleteAll(HibernateApi inApi, String inEntityName, String inRefField, HibernatingEntity inRef) {
        for (Object each : inApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName))) {
            HibernatingEntity entity = (HibernatingEntity) each;
            if (entity.getFieldValue(MetafieldIdFactory.valueOf(inRefField)) == inRef) {
                inApi.delete(entity);
            }
        }
    }
}
