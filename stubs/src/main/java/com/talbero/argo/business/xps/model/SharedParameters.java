/* Stand-in for the platform's com.talbero.argo.business.xps.model.SharedParameters, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.XpsField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The XPS shared parameters of the yards ({@link XpeSharedParameters}): named sets ("strategies") of name/value
 * parameters per parameter id (e.g. EXPDCK) and yard. A missing or empty strategy name means the default strategy.
 */
public class SharedParameters {
    private static final String DEFAULT_STRATEGY_NAME = "DEFAULT";

    private SharedParameters() {
    }

    public static String getDefaultStrategyName() {
        return DEFAULT_STRATEGY_NAME;
    }

    /** The strategy name to use: the default one for a null or empty name. */
    public static String resolveSharedParamName(String inName) {
        return inName == null || inName.trim().isEmpty() ? DEFAULT_STRATEGY_NAME : inName;
    }

    private static List find(String inParamId, String inName, Serializable inYardGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("XpeSharedParameters")
                .addDqPredicate(PredicateFactory.eq(XpsField.SHAREDPARAMETERS_ID, inParamId))
                .addDqPredicate(PredicateFactory.eq(XpsField.SHAREDPARAMETERS_YARD, inYardGkey));
        if (inName != null) {
            dq.addDqPredicate(PredicateFactory.eq(XpsField.SHAREDPARAMETERS_NAME, inName));
        }
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /** The key of the parameters inParamId / strategy inName of the yard, or null. */
    public static Serializable findSharedParametersForParamName(String inParamId, String inName, Serializable inYardGkey) {
        List found = find(inParamId, resolveSharedParamName(inName), inYardGkey);
        return found.isEmpty() ? null : ((XpeSharedParameters) found.get(0)).getPrimaryKey();
    }

    /** The parameters (name to value) of inParamId / strategy inName of the yard; empty when there are none. */
    public static Map<String, String> getSharedParameterParmsAsMap(String inParamId, String inName, Serializable inYardGkey) {
        List found = find(inParamId, resolveSharedParamName(inName), inYardGkey);
        return found.isEmpty() ? new LinkedHashMap<>() : asMap((XpeSharedParameters) found.get(0));
    }

    /** The parameters of every strategy of inParamId of the yard, by strategy name. */
    public static Map<String, Map<String, String>> getSharedParameterParmsAsMap(String inParamId, Serializable inYardGkey) {
        Map<String, Map<String, String>> byStrategy = new LinkedHashMap<>();
        for (Object o : find(inParamId, null, inYardGkey)) {
            XpeSharedParameters parameters = (XpeSharedParameters) o;
            byStrategy.put(resolveSharedParamName(parameters.getSharedparametersName()), asMap(parameters));
        }
        return byStrategy;
    }

    /** Adds the id, name, yard and key of every stored parameter set to inOutValueHolders. */
    public static void findAllSharedParameters(List<ValueHolder> inOutValueHolders) {
        DomainQuery dq = QueryUtils.createDomainQuery("XpeSharedParameters").addDqFields(new MetafieldIdList(
                new com.talbero.framework.metafields.MetafieldId[]{XpsField.SHAREDPARAMETERS_GKEY, XpsField.SHAREDPARAMETERS_PKEY,
                        XpsField.SHAREDPARAMETERS_ID, XpsField.SHAREDPARAMETERS_NAME, XpsField.SHAREDPARAMETERS_YARD}));
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            inOutValueHolders.add(result.getValueHolder(i));
        }
    }

    private static Map<String, String> asMap(XpeSharedParameters inParameters) {
        Map<String, String> map = new LinkedHashMap<>();
        if (inParameters.getSharedparametersParameters() != null) {
            java.util.Iterator<XpeSharedParametersParameters> it = inParameters.getSharedparametersParameters().iterator();
            while (it.hasNext()) {
                XpeSharedParametersParameters parameter = it.next();
                if (parameter.getName() != null) {
                    map.put(parameter.getName(), parameter.getValue());
                } else if (it.hasNext()) {
                    // unnamed entries come in pairs: one holds the name, the next the value
                    map.put(parameter.getValue(), it.next().getValue());
                }
            }
        }
        return map;
    }
}
