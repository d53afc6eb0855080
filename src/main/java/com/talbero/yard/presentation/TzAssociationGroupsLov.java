/*
 * Supplies the list of transfer zone association group names. It queries the distinct, non-null
 * group names of active associations in ascending order and wraps each as a value whose code and
 * label are both the name. When the search criteria carry a master key for the owning yard model,
 * the query is narrowed to that model; otherwise groups from every model are listed.
 */
package com.talbero.yard.presentation;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovSearchCriteria;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class TzAssociationGroupsLov extends BasicLov {

    public Collection<LovValue> getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria) {

        Collection<LovValue> collection = new ArrayList<LovValue>();
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqField(YardField.TZA_GROUP_NAME)
                .addDqPredicate(PredicateFactory.isNotNull(YardField.TZA_GROUP_NAME))
                .addDqOrdering(Ordering.asc(YardField.TZA_GROUP_NAME));
        // Distinct fields make a group shared by several associations appear once.
        dq.setDqFieldsDistinct(true);
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        Serializable yardModelGkey = getYardModelGkey(inSearchCriteria);
        // Without a yard model key no owner filter is added, so names from all models are
        // returned.
        if(yardModelGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, yardModelGkey));
        }
        BizResponse bizResp = CrudDelegate.doDomainQuery(inRequestContext.getUserContext(), dq);
        QueryResult qr = bizResp.getQueryResult();
        // A null query result yields an empty collection.
        if (qr != null) {
            for (int i = 0; i < qr.getTotalResultCount(); i++) {
                String tzGroup = (String) qr.getValue(i, YardField.TZA_GROUP_NAME);
                collection.add(new LocalizedLovValue(tzGroup, tzGroup));

            }
        }
        return collection;
    }

    @Nullable
    private Serializable getYardModelGkey(LovSearchCriteria inSearchCriteria) {
        Serializable yrdMdlGkey = null;
        // Only master-key criteria can carry the owning model; any other criteria leave the model
        // key null.
        if (inSearchCriteria != null && inSearchCriteria instanceof MasterKeyLovSearchCriteria) {

            MasterKeyLovSearchCriteria lovCriteria = (MasterKeyLovSearchCriteria)inSearchCriteria;
            Map<Object, Object> dependencies = lovCriteria.getMasterKeyLovSearchCriteria();
            // The map's keys are field dependences; an entry whose master property is the owning
            // yard model field supplies the key, and if several match, the last one read wins.
            for (Map.Entry entry : dependencies.entrySet()) {
                FieldDependence dependence = (FieldDependence)entry.getKey();
                if (YardField.TZA_OWNING_YARD_MODEL.getFieldId().equals(dependence.getMasterRefProperty())) {
                    yrdMdlGkey = (Serializable)entry.getValue();
                }
            }
        }
        return yrdMdlGkey;
    }
}
