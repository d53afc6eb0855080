/* Stand-in for the platform's com.talbero.inventory.util.InventoryUtil, which is not in this tree. */
package com.talbero.inventory.util;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.ArrayList;
import java.util.List;

/**
 * Inventory look-ups.
 */
public class InventoryUtil {

    private InventoryUtil() {
    }

    /** The visits (not departed or retired) in the stack above the base tier, lowest tier first. */
    public static List<UnitFacilityVisit> findUfvsListForYardStackAboveTier(Long inStackGkey, int inBaseTier) {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inStackGkey))
                .addDqPredicate(PredicateFactory.gt(UnitField.UFV_POS_TIER, (long) inBaseTier))
                .addDqPredicate(PredicateFactory.not(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE,
                        new UfvTransitStateEnum[]{UfvTransitStateEnum.S70_DEPARTED, UfvTransitStateEnum.S99_RETIRED})))
                .addDqOrdering(Ordering.asc(UnitField.UFV_POS_TIER));
        List<UnitFacilityVisit> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            result.add((UnitFacilityVisit) each);
        }
        return result;
    }
}
