/* Stand-in for the platform's com.talbero.inventory.business.filters.filterutils.SavedFilterUtils, which is not in this tree. */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;

/**
 * Builds the predicates of saved allocation filters from their items.
 */
public class SavedFilterUtils {

    private SavedFilterUtils() {
    }

    /** Gives the text item the predicate "field LIKE value" (on the unit facility visit field of the XPS field). */
    public static void addPredicateForTextItem(String inXpsField, String inValue, AllocationFilterItem inItem) {
        MetafieldId field = FilterFields.xpsFieldToMetafieldId(inXpsField);
        if (field != null && inValue != null) {
            inItem.setItemPredicate(PredicateFactory.like(field, inValue));
        }
    }

    /** The saved predicate (saved to the store) of the filter: all its items' predicates must hold. */
    public static SavedPredicate createBasePredicate(AllocationFilter inFilter) {
        Conjunction all = PredicateFactory.conjunction();
        for (ISavedFilterItem item : inFilter.getAlfilterItems()) {
            if (item instanceof AllocationFilterItem && ((AllocationFilterItem) item).getItemPredicate() != null) {
                all.add(((AllocationFilterItem) item).getItemPredicate());
            }
        }
        SavedPredicate predicate = new SavedPredicate(all);
        HibernateApi.getInstance().save(predicate);
        return predicate;
    }
}
