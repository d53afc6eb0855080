/* Stand-in for the platform's com.talbero.inventory.business.api.UnitFinder (bean "unitFinder"), which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Finds units and unit facility visits in the store.
 */
public class UnitFinder {

    private static List<UnitFacilityVisit> allUfvs() {
        List<UnitFacilityVisit> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit"))) {
            result.add((UnitFacilityVisit) each);
        }
        return result;
    }

    private static SearchResults find(Predicate<String> inIdMatches, boolean inActiveOnly, boolean inThreadFacilityOnly) {
        Facility facility = inThreadFacilityOnly ? ContextHelper.getThreadFacility() : null;
        List<Serializable> keys = new ArrayList<>();
        for (UnitFacilityVisit ufv : allUfvs()) {
            Unit unit = ufv.getUfvUnit();
            if (unit == null || unit.getUnitId() == null || !inIdMatches.test(unit.getUnitId().toUpperCase())) {
                continue;
            }
            if (inActiveOnly && !ufv.isActive()) {
                continue;
            }
            if (facility != null && ufv.getUfvFacility() != null
                    && !Objects.equals(facility.getPrimaryKey(), ufv.getUfvFacility().getPrimaryKey())) {
                continue;
            }
            keys.add(ufv.getPrimaryKey());
        }
        return new SearchResults(keys);
    }

    /**
     * The visits of units whose id contains the digits (case ignored); optionally only active visits and only
     * visits to the thread's facility.
     */
    public SearchResults findUfvByDigits(String inDigits, boolean inActiveOnly, boolean inThreadFacilityOnly) throws BizViolation {
        String digits = inDigits.trim().toUpperCase();
        return find(inId -> inId.contains(digits), inActiveOnly, inThreadFacilityOnly);
    }

    /** As {@link #findUfvByDigits}, for units whose id is exactly the given id (case ignored). */
    public SearchResults findUfvByExactDigits(String inDigits, boolean inActiveOnly, boolean inThreadFacilityOnly) throws BizViolation {
        String digits = inDigits.trim().toUpperCase();
        return find(inId -> inId.equals(digits), inActiveOnly, inThreadFacilityOnly);
    }

    /** The active visits of the thread's yard whose position is in the yard area (block/slot prefix). */
    public List<UnitFacilityVisit> findAllUfvInYardArea(String inYardArea) {
        List<UnitFacilityVisit> result = new ArrayList<>();
        for (UnitFacilityVisit ufv : allUfvs()) {
            String slot = ufv.getUfvLastKnownPosition() == null ? null : ufv.getUfvLastKnownPosition().getPosSlot();
            if (ufv.isActive() && slot != null && inYardArea != null && slot.startsWith(inYardArea)) {
                result.add(ufv);
            }
        }
        return result;
    }

    /** The unit with an active visit that carries the equipment, or null. */
    public Unit findAttachedUnit(Complex inComplex, Equipment inEquipment) {
        for (UnitFacilityVisit ufv : allUfvs()) {
            Unit unit = ufv.getUfvUnit();
            if (ufv.isActive() && unit != null && inEquipment != null && unit.getPrimaryEq() != null
                    && Objects.equals(unit.getPrimaryEq().getPrimaryKey(), inEquipment.getPrimaryKey())) {
                return unit;
            }
        }
        return null;
    }
}
