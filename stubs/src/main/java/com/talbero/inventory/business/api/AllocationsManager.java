/* Stand-in for the platform's com.talbero.inventory.business.api.AllocationsManager (bean "allocationsManager"), which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.inventory.business.units.UfvAllocationGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Finds allocation groups and their ranges in the store.
 */
public class AllocationsManager {

    /** The allocation group of the thread's yard with that XPS key, or null. */
    public AllocationGroup findAllocationGroup(long inAgPkey) {
        Yard yard = ContextHelper.getThreadYard();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AllocationGroup"))) {
            AllocationGroup ag = (AllocationGroup) each;
            if (ag.getAgPkey() != null && ag.getAgPkey() == inAgPkey && (yard == null || sameYard(yard, ag.getAgYard()))) {
                return ag;
            }
        }
        return null;
    }

    /** The ranges owned by the group (whose owner reference is the group's XPS key). */
    public List<AllocationRange> findAllocationRanges(AllocationGroup inAg) {
        List<AllocationRange> result = new ArrayList<>();
        if (inAg.getAgPkey() == null) {
            return result;
        }
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AllocationRange"))) {
            AllocationRange ar = (AllocationRange) each;
            if (inAg.getAgPkey().equals(ar.getArOwnerRef()) && sameYard(inAg.getAgYard(), ar.getArYard())) {
                result.add(ar);
            }
        }
        return result;
    }

    /** The ranges of all allocation groups the unit facility visit is assigned to. */
    public List<AllocationRange> findAllAllocationRangesForUfv(Long inUfvGkey) {
        List<AllocationRange> result = new ArrayList<>();
        for (UfvAllocationGroup ufvAg : UfvAllocationGroup.findUfvAGsForUfv(inUfvGkey)) {
            if (ufvAg.getUfvagAg() != null) {
                result.addAll(findAllocationRanges(ufvAg.getUfvagAg()));
            }
        }
        return result;
    }

    private static boolean sameYard(Yard inYard, Yard inOther) {
        return inYard == null || inOther == null || inYard == inOther || Objects.equals(inYard.getPrimaryKey(), inOther.getPrimaryKey());
    }
}
