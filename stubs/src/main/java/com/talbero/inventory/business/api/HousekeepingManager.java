/* Stand-in for the platform's housekeeping manager (IHousekeepingManager implementation, bean "housekeepingManager"). */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A unit of the block is worth a housekeeping move when the housekeeping scoring was done at the slot it still is
 * in and moving it to the future slot at least halves its score. The list gives the best improvements first (ties
 * by slot).
 */
public class HousekeepingManager implements IHousekeepingManager {

    @Override
    public List<UnitFacilityVisit> getHousekeepingListForBlock(AbstractBlock inBlock) {
        List<UnitFacilityVisit> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit"))) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) each;
            LocPosition position = ufv.getUfvLastKnownPosition();
            Long current = number(ufv.getUfvHousekeepingCurrentScore());
            Long future = number(ufv.getUfvHousekeepingFutureScore());
            if (!ufv.isActive() || position == null || current == null || future == null || ufv.getUfvHousekeepingFutureSlot() == null
                    || !inBlock.getAbnName().equals(position.getBlockName())
                    || !position.getPosSlot().equals(ufv.getUfvHousekeepingCurrentSlot())) {
                continue;
            }
            if (2 * future <= current) {
                result.add(ufv);
            }
        }
        result.sort(Comparator.comparingLong((UnitFacilityVisit inUfv) -> number(inUfv.getUfvHousekeepingFutureScore())
                - number(inUfv.getUfvHousekeepingCurrentScore())).thenComparing(inUfv -> inUfv.getUfvHousekeepingCurrentSlot()));
        return result;
    }

    private static Long number(String inScore) {
        try {
            return inScore == null ? null : Long.valueOf(inScore.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
