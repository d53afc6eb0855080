/*
 * Reads and writes decking penalty tables that are kept as shared parameter records, one record
 * per yard, parameter id and strategy name. Both public methods first turn the default strategy
 * name into a blank name, because the default is stored that way. They then look up the record and
 * read its parameter list as alternating name and value entries. The writer merges the caller's
 * table over what is already stored, creating the record if it is missing. It then rewrites the
 * whole list in the same alternating layout, so the reader can decode it.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.XpsField;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParametersParameters;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DeckingPenaltyUtils {

    /**
     * @param inYardGkey for the appropriate yard
     * @param inParamId the shared parameters id
     * @param inStrategy the strategy name
     * @return - map which will have decking penalties if correct shared param strategy was found
     */
    public static Map<String, String> getDeckingPenaltyMap(Serializable inYardGkey, String inParamId, String inStrategy) {
        // This map is returned empty when no record matches the yard, parameter id and strategy.
        Map<String, String> penaltyMap = new HashMap<String, String>();

        //the default strategy is stored with a blank name
        String stratNameToUse;
        // A null strategy does not equal the default name, so it is passed on unchanged rather
        // than mapped to blank.
        if (SharedParameters.getDefaultStrategyName().equals(inStrategy)) {
            stratNameToUse = "";
        } else {
            stratNameToUse = inStrategy;
        }

        XpeSharedParameters parameters = null;

        // A null key means no record exists for this combination.
        Serializable sharedParamGkey = SharedParameters.findSharedParametersForParamName(inParamId, stratNameToUse, inYardGkey);
        if (sharedParamGkey != null) {
            parameters = (XpeSharedParameters) Roastery.getHibernateApi().load(XpeSharedParameters.class, sharedParamGkey);
            List paramList = parameters.getSharedparametersParameters();
            // Each pass takes two entries, so [A, 1, B, 2] gives {A=1, B=2}; a repeated name keeps
            // its last value.
            Iterator it = paramList.iterator();
            // parameters are stored as alternating name and value entries
            while (it.hasNext()) {
                XpeSharedParametersParameters nameParam = (XpeSharedParametersParameters) it.next();
                if (it.hasNext()) {
                    XpeSharedParametersParameters valueParam = (XpeSharedParametersParameters) it.next();
                    penaltyMap.put(nameParam.getValue(), valueParam.getValue());
                } else {
                    // With an odd-length list, the last name has no value: it is logged and
                    // dropped, and the loop then ends.
                    LOGGER.error("Shared parms data for param id" + inParamId + " and strategy " + inStrategy + "is corrupt.");
                }
            }
        }
        return penaltyMap;

    }

    /**
     * Every list entry is one string, whether it is a name or a value.
     */
    private static XpeSharedParametersParameters createSharedParametersParam(String inParam) {
        XpeSharedParametersParameters param = new XpeSharedParametersParameters();
        param.setValue(inParam);
        return param;
    }

    /**
     * Names missing from inPenaltyTable keep their stored values, and names in it replace them.
     */
    public static void setDeckingPenaltyMap(Serializable inYardGkey, String inParamId, String inStrategy, Map<String, String> inPenaltyTable) {

        Map<String, String> currPenaltyTable = new HashMap<String, String>();
        XpeSharedParameters parameters = null;
        //the default strategy is stored with a blank name
        String stratNameToUse;
        if (SharedParameters.getDefaultStrategyName().equals(inStrategy)) {
            stratNameToUse = "";
        } else {
            stratNameToUse = inStrategy;
        }

        Serializable sharedParamGkey = SharedParameters.findSharedParametersForParamName(inParamId, stratNameToUse, inYardGkey);
        if (sharedParamGkey != null) {
            parameters = (XpeSharedParameters) Roastery.getHibernateApi().load(XpeSharedParameters.class, sharedParamGkey);
            List paramList = parameters.getSharedparametersParameters();
            Iterator it = paramList.iterator();
            while (it.hasNext()) {
                XpeSharedParametersParameters nameParam = (XpeSharedParametersParameters) it.next();
                if (it.hasNext()) {
                    XpeSharedParametersParameters valueParam = (XpeSharedParametersParameters) it.next();
                    currPenaltyTable.put(nameParam.getValue(), valueParam.getValue());
                } else {
                    LOGGER.error("Shared parms data for param id" + inParamId + " and strategy " + inStrategy + "is corrupt.");
                }
            }
        } else {
            // With no stored record, a new one is built under the stored name (blank for the
            // default strategy), tied to the yard, given a generated pkey and saved. Its parameter
            // list is filled in below.
            parameters = new XpeSharedParameters();
            parameters.setSharedparametersId(inParamId);
            parameters.setSharedparametersName(stratNameToUse);

            Yard yard = (Yard) HibernateApi.getInstance().get(Yard.class, inYardGkey);
            parameters.setSharedparametersYard(yard);

            parameters.setSharedparametersPkey(XpsPkeyGenerator.generate(45, "XpeSharedParameters", XpsField.SHAREDPARAMETERS_PKEY, XpsField.SHAREDPARAMETERS_YARD, inYardGkey));
            Roastery.getHibernateApi().save(parameters);
        }
        // putAll lets the input win: stored {A=1, B=2} plus input {B=5} gives {A=1, B=5}.
        currPenaltyTable.putAll(inPenaltyTable);

        // The list is rebuilt in HashMap order as name then value, and it replaces the old list
        // entirely.
        List<XpeSharedParametersParameters> params = new ArrayList<XpeSharedParametersParameters>();
        for (Map.Entry<String, String> entry : currPenaltyTable.entrySet()) {
            params.add(createSharedParametersParam(entry.getKey()));
            params.add(createSharedParametersParam(entry.getValue()));
        }
        parameters.setSharedparametersParameters(params);
        Roastery.getHibernateApi().update(parameters);

    }

    /**
     * Logs records whose list has an odd number of entries.
     */
    public static final Logger LOGGER = Logger.getLogger(DeckingPenaltyUtils.class);
}
