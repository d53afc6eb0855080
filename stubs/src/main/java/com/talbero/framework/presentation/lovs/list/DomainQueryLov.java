/* Stand-in for the platform's com.talbero.framework.presentation.lovs.list.DomainQueryLov, which is not in this tree. */
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovSearchCriteria;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.query.common.api.QueryResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The entities a query finds: the primary key is the value, the query's first field (and second) the label. */
public class DomainQueryLov implements Lov {

    private final DomainQuery _query;
    private final Style _style;

    public DomainQueryLov(DomainQuery inQuery, Style inStyle) {
        _query = inQuery;
        _style = inStyle;
    }

    @Override
    public Collection<LovValue> getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria) {
        List<LovValue> values = new ArrayList<>();
        BizResponse response = CrudDelegate.doDomainQuery(inRequestContext.getUserContext(), restrict(inSearchCriteria));
        QueryResult qr = response.getQueryResult();
        if (qr == null) {
            return values;
        }
        MetafieldIdList fields = _query.getMetafieldIds();
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            Object key = qr.getValue(i, qr.getPrimaryKeyField());
            String label = fields.isEmpty() ? String.valueOf(key) : String.valueOf(qr.getValue(i, fields.get(0)));
            if (_style == Style.LABEL1_PAREN_LABEL2 && fields.size() > 1) {
                MetafieldId second = fields.get(1);
                label = label + " (" + qr.getValue(i, second) + ")";
            }
            values.add(new LocalizedLovValue(label, String.valueOf(key), key));
        }
        return values;
    }

    /** The query limited to the entities whose master fields hold the master values given (a null value limits nothing). */
    private DomainQuery restrict(LovSearchCriteria inSearchCriteria) {
        if (!(inSearchCriteria instanceof MasterKeyLovSearchCriteria)) {
            return _query;
        }
        DomainQuery dq = DomainQuery.create(_query.getEntityName()).addDqFields(_query.getMetafieldIds())
                .setFilter(_query.getFilter()).setDqFieldsDistinct(_query.isDqFieldsDistinct());
        for (PredicateIntf predicate : _query.getDqPredicates()) {
            dq.addDqPredicate(predicate);
        }
        for (Ordering ordering : _query.getDqOrderings()) {
            dq.addDqOrdering(ordering);
        }
        for (Map.Entry<Object, Object> master : ((MasterKeyLovSearchCriteria) inSearchCriteria).getMasterKeyLovSearchCriteria().entrySet()) {
            if (master.getKey() instanceof FieldDependence && master.getValue() != null) {
                String property = ((FieldDependence) master.getKey()).getMasterRefProperty();
                dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(property), master.getValue()));
            }
        }
        return dq;
    }
}
