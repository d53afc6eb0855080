/* Stand-in for the platform's com.talbero.inventory.business.filters.filterprocessor.PositionableFilterProcessor, which is not in this tree. */
package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.filterutils.FilterFields;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.filters.model.PositionableFilterItem;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.regex.Pattern;

/**
 * Runs a unit facility visit through a positionable filter: the filter's predicate, when it has one, must hold for
 * the unit; otherwise every item's field value must match the item's pattern.
 */
public class PositionableFilterProcessor {

    private final PositionableFilter _filter;
    private final Long _ufvGkey;

    public PositionableFilterProcessor(PositionableFilter inFilter, Long inUfvGkey) {
        _filter = inFilter;
        _ufvGkey = inUfvGkey;
    }

    public FilterErrorType positionableFitsFilter() {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
        if (ufv == null) {
            return FilterErrorType.eNoPositionable;
        }
        if (_filter.getPredicate() != null && _filter.getPredicate().getExecutablePredicate() != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                    .addDqPredicate(PredicateFactory.pkEq(_ufvGkey))
                    .addDqPredicate(_filter.getPredicate().getExecutablePredicate());
            return HibernateApi.getInstance().existsByDomainQuery(dq) ? FilterErrorType.eNoError : FilterErrorType.eNoMatch;
        }
        for (PositionableFilterItem item : _filter.getItems()) {
            MetafieldId field = FilterFields.xpsFieldToMetafieldId(item.getField());
            if (field == null) {
                return FilterErrorType.eUnknownField;
            }
            Object value = ufv.getFieldValue(field);
            if (!matches(item.getValue(), value == null ? "" : value.toString())) {
                return FilterErrorType.eNoMatch;
            }
        }
        return FilterErrorType.eNoError;
    }

    /** SQL LIKE matching: '%' any text, '_' any one character. */
    static boolean matches(String inPattern, String inValue) {
        if (inPattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : inPattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(inValue).matches();
    }
}
