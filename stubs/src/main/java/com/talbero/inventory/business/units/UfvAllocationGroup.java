/* Stand-in for the platform's com.talbero.inventory.business.units.UfvAllocationGroup, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Assigns a unit facility visit to an allocation group.
 */
public class UfvAllocationGroup extends HibernatingEntity {

    private Long _ufvagGkey;
    private UnitFacilityVisit _ufvagUfv;
    private AllocationGroup _ufvagAg;
    private Yard _ufvagYard;

    public UfvAllocationGroup() {
    }

    public UfvAllocationGroup(UnitFacilityVisit inUfv, AllocationGroup inAg, Yard inYard) {
        _ufvagUfv = inUfv;
        _ufvagAg = inAg;
        _ufvagYard = inYard;
    }

    /** The stored assignments of the unit facility visit. */
    public static List<UfvAllocationGroup> findUfvAGsForUfv(Long inUfvGkey) {
        List<UfvAllocationGroup> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UfvAllocationGroup"))) {
            UfvAllocationGroup ufvAg = (UfvAllocationGroup) each;
            if (ufvAg._ufvagUfv != null && inUfvGkey != null && inUfvGkey.equals(ufvAg._ufvagUfv.getPrimaryKey())) {
                result.add(ufvAg);
            }
        }
        return result;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _ufvagGkey;
    }

    public Long getUfvagGkey() {
        return _ufvagGkey;
    }

    protected void setUfvagGkey(Long inValue) {
        _ufvagGkey = inValue;
    }

    public UnitFacilityVisit getUfvagUfv() {
        return _ufvagUfv;
    }

    public AllocationGroup getUfvagAg() {
        return _ufvagAg;
    }

    public Yard getUfvagYard() {
        return _ufvagYard;
    }

    public void updateUfvAgAllocationGroup(AllocationGroup inAg) {
        _ufvagAg = inAg;
    }
}
