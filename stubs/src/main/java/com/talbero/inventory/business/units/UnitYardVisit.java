/* Stand-in for the platform's com.talbero.inventory.business.units.UnitYardVisit, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The visit of a unit (facility visit) to one yard; work instructions move the unit within that yard.
 */
public class UnitYardVisit extends HibernatingEntity {

    private Long _uyvGkey;
    private UnitFacilityVisit _uyvUfv;
    private Yard _uyvYard;

    public UnitYardVisit() {
    }

    public UnitYardVisit(UnitFacilityVisit inUfv, Yard inYard) {
        _uyvUfv = inUfv;
        _uyvYard = inYard;
    }

    public static UnitYardVisit hydrate(Serializable inPrimaryKey) {
        return inPrimaryKey == null ? null : HibernateApi.getInstance().load(UnitYardVisit.class, inPrimaryKey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _uyvGkey;
    }

    public Long getUyvGkey() {
        return _uyvGkey;
    }

    protected void setUyvGkey(Long inUyvGkey) {
        _uyvGkey = inUyvGkey;
    }

    public UnitFacilityVisit getUyvUfv() {
        return _uyvUfv;
    }

    public void setUyvUfv(UnitFacilityVisit inUyvUfv) {
        _uyvUfv = inUyvUfv;
    }

    public Yard getUyvYard() {
        return _uyvYard;
    }

    public void setUyvYard(Yard inUyvYard) {
        _uyvYard = inUyvYard;
    }

    /** The stored work instructions of this yard visit, by ascending move number. */
    public List<WorkInstruction> getUyvWiList() {
        List<WorkInstruction> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"))) {
            if (((WorkInstruction) each).getWiUyv() == this) {
                result.add((WorkInstruction) each);
            }
        }
        result.sort(Comparator.comparingDouble(inWi -> inWi.getWiMoveNumber() == null ? 0d : inWi.getWiMoveNumber()));
        return result;
    }

    /** All the moves of this yard visit (done or not), by ascending move number. */
    public List<WorkInstruction> getSortedMoveChain() {
        return getUyvWiList();
    }

    /** The work instruction with the highest move number, or null. */
    public WorkInstruction getLastWorkInstruction() {
        List<WorkInstruction> wis = getUyvWiList();
        return wis.isEmpty() ? null : wis.get(wis.size() - 1);
    }

    /** Where the next work instruction still to be done takes the unit, or null. */
    public LocPosition getNextWiPosition() {
        for (WorkInstruction wi : getUyvWiList()) {
            if (!wi.isWiMoveComplete()) {
                return wi.getWiPosition();
            }
        }
        return null;
    }
}
