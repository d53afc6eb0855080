/* Stand-in for the platform's implementation of ISpatialBinUtils (bean spatialBinUtils). */
package com.talbero.spatial.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Reads bins through the store's queries. */
public class SpatialBinUtils implements ISpatialBinUtils {

    @Override
    public ValueHolder getBinValuesFromGkey(String inEntityName, MetafieldIdList inFields, Serializable inBinGkey) {
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(QueryUtils.createDomainQuery(inEntityName)
                .addDqFields(inFields)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inBinGkey)));
        return qr.getTotalResultCount() > 0 ? qr.getValueHolder(0) : null;
    }

    @Override
    public QueryResult getValuesForOwnedBinsFromGkey(String inEntityName, MetafieldIdList inFields, Serializable inOwningBinGkey) {
        return HibernateApi.getInstance().findValuesByDomainQuery(QueryUtils.createDomainQuery(inEntityName)
                .addDqFields(inFields)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inOwningBinGkey)));
    }

    @Override
    public QueryResult getValuesForOwnedBinFromSelector(String inEntityName, MetafieldIdList inFields, Serializable inOwningBinGkey,
                                                        MetafieldId inSelectorField, Object inSelectorValue) {
        return HibernateApi.getInstance().findValuesByDomainQuery(QueryUtils.createDomainQuery(inEntityName)
                .addDqFields(inFields)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inOwningBinGkey))
                .addDqPredicate(PredicateFactory.eq(inSelectorField, inSelectorValue)));
    }

    @Override
    public QueryResult getValuesForOwnedIntersectingBins(String inEntityName, MetafieldIdList inFields, Serializable inOwningBinGkey,
                                                         Geometry inGeometry, BinContext inBinContext) {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        AbstractBin owner = inOwningBinGkey == null ? null : HibernateApi.getInstance().get(AbstractBin.class, inOwningBinGkey);
        if (owner != null && inGeometry != null) {
            for (AbstractBin bin : owner.findAllDescendants(inBinContext)) {
                if (bin.getAbnPolygon() != null && bin.getAbnPolygon().intersects(inGeometry)) {
                    gkeys.add(bin.getAbnGkey());
                }
            }
        }
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName)
                .addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, gkeys.toArray(new Serializable[gkeys.size()])));
        // without a field list the bins' keys alone are fetched
        return HibernateApi.getInstance().findValuesByDomainQuery(inFields == null ? dq.addDqField(BinField.ABN_GKEY) : dq.addDqFields(inFields));
    }

    @Override
    public void updateCachedBinNamesForBinAndDescendants(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey) {
        AbstractBin.updateCachedBinNamesForDescendants(inUserContext, inBinGkey, inMessageCollector);
    }
}
