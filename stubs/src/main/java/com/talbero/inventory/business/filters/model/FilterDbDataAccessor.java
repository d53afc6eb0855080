/* Stand-in for the platform's com.talbero.inventory.business.filters.model.FilterDbDataAccessor, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Reads saved allocation filters from the store.
 */
public class FilterDbDataAccessor implements IFilterDataAccessor {

    @Override
    public PositionableFilter getPositionableFilterFromPkey(Long inAllocationFilterPkey) {
        AllocationFilter filter = null;
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AllocationFilter"))) {
            if (Objects.equals(inAllocationFilterPkey, ((AllocationFilter) each).getAlfilterPkey())) {
                filter = (AllocationFilter) each;
                break;
            }
        }
        if (filter == null) {
            return new PositionableFilter(null, "DUMMY_FILTER", Collections.<PositionableFilterItem>emptyList(), null);
        }
        List<PositionableFilterItem> items = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AllocationFilterItem"))) {
            AllocationFilterItem item = (AllocationFilterItem) each;
            if (item.getAfitemAf() == filter && item.getAfitemField() != null) {
                items.add(new PositionableFilterItem(item.getAfitemField(), item.getAfitemValue()));
            }
        }
        return new PositionableFilter(filter.getAlfilterGkey(), filter.getAlfilterName(), items, toPositionablePredicate(filter.getAlfilterBasePredicate()));
    }

    private static PositionablePredicate toPositionablePredicate(SavedPredicate inPredicate) {
        if (inPredicate == null) {
            return null;
        }
        List<PositionablePredicate> children = new ArrayList<>();
        if (inPredicate.getPrdctChildPrdctList() != null) {
            for (Object child : inPredicate.getPrdctChildPrdctList()) {
                children.add(toPositionablePredicate((SavedPredicate) child));
            }
        }
        return new PositionablePredicate(inPredicate.getPrdctGkey(), inPredicate.getMetafieldId(), children, inPredicate.getExecutablePredicate());
    }
}
