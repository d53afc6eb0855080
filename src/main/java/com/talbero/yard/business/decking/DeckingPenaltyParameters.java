package com.talbero.yard.business.decking;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.util.time.CodeTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class implements fetching decking penalty parameters.
 * Input params:
 * <ul>
 *     <li> Decking strategy name
 *     <li> Decking parameter set type
 *     <li> Decking penalty id
 * </ul>
 *
 * Penalties are kept per strategy name, then per parameter set type, then per penalty id.
 */
public class DeckingPenaltyParameters implements IDeckingPenaltyParameters {

    /**
     * This method finds the penalty value for a strategy,parameterType and penaltyId.
     *
     * @param inStrategyName - name of the DECKING strategy
     * @param inDeckingParameterSetType - type of the decking parameter set type.
     * @param inPenaltyID - Type of penalty to be considered.
     * @return - Decking penalty for the above mentioned parameters
     * @throws DeckingPenaltyParametersDataMissingException - Thrown if any of the following are true
     * 1. the map used to hold penalty parameters is not initialized.
     * 2. The map does not have penalty values for the supplied strategy.
     * 3. The map does not have penalties for the supplied strategy and parameterSetType
     * 4. penalty value is missing or null.
     */

    @Override
    @NotNull
    public String getDeckingPenalty(String inStrategyName, DeckingParameterSetType inDeckingParameterSetType, String inPenaltyID) throws DeckingPenaltyParametersDataMissingException {
        // Null only after deserializing a JSON null; a new instance starts with an empty map.
        if (_deckingParametersMap == null) {
            throw new DeckingPenaltyParametersDataMissingException("Cannot fetch decking penalty. _deckingParametersMap is null");
        }

        // The strategy name is resolved to its shared parameter name first, because the map keys
        // come from the shared parameters.
        Map<DeckingParameterSetType, Map<String, String>> strategiesMap = _deckingParametersMap.get(SharedParameters.resolveSharedParamName(inStrategyName));

        // An empty inner map is reported like a missing one, so callers see one exception for
        // every gap.
        if (strategiesMap == null || strategiesMap.isEmpty()) {
            throw new DeckingPenaltyParametersDataMissingException(
                    "Cannot fetch decking penalty for strategy " + inStrategyName +
                            " as map is null or empty.");
        }
        Map<String, String> paramMap = strategiesMap.get(inDeckingParameterSetType);
        if (paramMap == null || paramMap.isEmpty()) {
            throw new DeckingPenaltyParametersDataMissingException("Cannot fetch decking penalty for strategy " + inStrategyName +
                    " and DeckingParameterSetType " + inDeckingParameterSetType + " as map is null or empty.");
        }
        String value = paramMap.get(inPenaltyID);
        if (value == null) {
            throw new DeckingPenaltyParametersDataMissingException("Cannot fetch decking penalty for strategy=" + inStrategyName +
                    "DeckingParameterSetType= " + inDeckingParameterSetType + " PenaltyId=" + inPenaltyID + " as the value for the penalty is null.");
        }
        return value;
    }

    /**
     * This method fills _deckingParametersMap in memory with values for parameter sets for every parameter Id we support at
     * the time of the call, and reports when loading takes longer than 5 seconds.
     */
    @Override
    public void prepareDeckingPenalties() {
        LOGGER.debug("Preparing decking penalty params");
        // The timer reports at INFO only when the load takes longer than 5000 ms.
        CodeTimer codeTimer = new CodeTimer(LOGGER, Level.INFO, TimeUnit.SECONDS.toMillis(5));
        Map<String, Map<String, Map<String, String>>> allParams = getAllDeckingPenaltyParams();
        for (Map.Entry<String, Map<String, Map<String, String>>> stringMapEntry : allParams.entrySet()) {
            Map<String, Map<String, String>> allDeckingPenaltyParamsByIdForStrat = stringMapEntry.getValue();
            // Strategies are added or replaced one by one; entries from earlier calls that are
            // absent now remain in the map.
            _deckingParametersMap.put(stringMapEntry.getKey(), mapDeckingPenaltiesToParameterSetTypes(allDeckingPenaltyParamsByIdForStrat));
        }
        LOGGER.debug("FINISHED : Preparing decking penalty params : time taken = " + codeTimer.getTotalMillis() + "ms");
        codeTimer.reportTotalInterval("FINISHED : Preparing decking penalty params. Exceeded 5s load time");
    }

    /**
     * This method remaps the Map<String s1, Map<String, String>> to a Map<DeckingParameterSetType, Map<String,String>>.
     *
     * @param inDeckingParamIdToParams - parameters keyed by shared parameter id
     * @return
     */
    static Map<DeckingParameterSetType, Map<String, String>> mapDeckingPenaltiesToParameterSetTypes(
            @NotNull Map<String, Map<String, String>> inDeckingParamIdToParams
    ) {

        Map<DeckingParameterSetType, Map<String, String>> modesToParams =
                new HashMap<DeckingParameterSetType, Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> mapEntry : inDeckingParamIdToParams.entrySet()) {
            String sharedParmId = mapEntry.getKey();
            // Ids not in the known list all fall to DEPART_VESSEL, so two such ids for one
            // strategy would overwrite each other here.
            DeckingParameterSetType parmSetType = mapSharedParamIdToDeckingParmSet(sharedParmId);
            modesToParams.put(parmSetType, mapEntry.getValue());
        }
        return modesToParams;
    }


    /**
     * This method will return a map of all the supported parameter set types for a strategy
     * to  a map corresponding to all decking penalty parameters and their values.
     *
     * @return
     */
    static Map<String, Map<String, Map<String, String>>> getAllDeckingPenaltyParams() {
        Map<String, Map<String, Map<String, String>>> outMap = new HashMap<String, Map<String, Map<String, String>>>();
        // Each supported id is read for the current thread's yard, then regrouped by strategy
        // name: strategy, then id, then penalty values.
        for (String paramId : getSupportedDeckingParamIds()) {
            Map<String, Map<String, String>> stratNameToParamsForId = SharedParameters.getSharedParameterParmsAsMap(paramId, ContextHelper.getThreadYardKey());
            for (Map.Entry<String, Map<String, String>> statNameToParams : stratNameToParamsForId.entrySet()) {
                String statName = statNameToParams.getKey();
                Map<String, String> params = statNameToParams.getValue();
                Map<String, Map<String, String>> existingMapForStrat = outMap.get(statName);
                // A strategy seen under an earlier id gets the new id added to its existing map
                // instead of a new map.
                if (existingMapForStrat != null) {
                    existingMapForStrat.put(paramId, params);
                    continue;
                }
                existingMapForStrat = new HashMap<String, Map<String, String>>();
                existingMapForStrat.put(paramId, params);
                outMap.put(statNameToParams.getKey(), existingMapForStrat);
            }
        }
        return outMap;
    }


    /**
     * This method maps paramset ids such as EXPSTR to DeckingParameterSetType.STORAGE and so on. If no paramset type was found
     * the method will return DeckingParameterSetType.DEPART_VESSEL.
     *
     * @param inSharedparamId - id of a parameter set. such as EXPSTR or EXPDCK.
     * @return - Not null DeckingParameterSetType value for the supplied parameterid
     */
    static DeckingParameterSetType mapSharedParamIdToDeckingParmSet(@NotNull String inSharedparamId) {
        if ("EXPSTR".equals(inSharedparamId)) {
            return DeckingParameterSetType.STORAGE;
        } else if ("EXPDCT".equals(inSharedparamId)) {
            return DeckingParameterSetType.DEPART_TRUCK;
        } else if ("EXPDCR".equals(inSharedparamId)) {
            return DeckingParameterSetType.DEPART_RAIL;
        } else if ("EXPDCK".equals(inSharedparamId)) {
            return DeckingParameterSetType.DEPART_VESSEL;
        } else if ("EXPTSP".equals(inSharedparamId)) {
            return DeckingParameterSetType.TRANSSHIP;
        }
        // any other id, including the ALT schemes, falls back to DEPART_VESSEL
        return DeckingParameterSetType.DEPART_VESSEL;
    }

    /**
     * Unlike the set type mapping this knows the ALT and delivery ids too, and gives an empty
     * string rather than a default for others.
     */
    public static String mapSharedParamIdToDeckingDepartModeName(@NotNull String inSharedparamId) {
        if ("EXPSTR".equals(inSharedparamId)) {
            return DeckingParameterSetType.STORAGE.toString();
        } else if ("EXPDCT".equals(inSharedparamId)) {
            return DeckingParameterSetType.DEPART_TRUCK.toString();
        } else if ("EXPDCR".equals(inSharedparamId)) {
            return DeckingParameterSetType.DEPART_RAIL.toString();
        } else if ("EXPDCK".equals(inSharedparamId)) {
            return DeckingParameterSetType.DEPART_VESSEL.toString();
        } else if ("EXPTSP".equals(inSharedparamId)) {
            return DeckingParameterSetType.TRANSSHIP.toString();
        } else if ("EXPAL1".equals(inSharedparamId)) {
            return "Alt1";
        } else if ("EXPAL2".equals(inSharedparamId)) {
            return "Alt2";
        } else if ("EXPAL3".equals(inSharedparamId)) {
            return "Alt3";
        } else if ("EXPDEL".equals(inSharedparamId)) {
            return "Delivery";
        }
        return "";
    }

    @Override
    public String getStringForBentoSerialization(@NotNull ObjectMapper inMapper) throws JsonProcessingException {

        // Enum keys are written by name, which matches what deserializeDeckingParametersMap reads
        // back through its TypeReference.
        return inMapper.writeValueAsString(_deckingParametersMap);
    }

    public void deserializeDeckingParametersMap(String inJsonParamString, ObjectMapper inMapper) throws IOException {
        // Replaces the whole map, dropping anything prepared before.
        _deckingParametersMap = inMapper.readValue(inJsonParamString,
                new TypeReference<Map<String, Map<DeckingParameterSetType, Map<String, String>>>>() {
                });
    }

    static List<String> getSupportedDeckingParamIds() {
        // A fresh list on every call, so callers may change it; the ALT and delivery ids are not
        // loaded.
        return new ArrayList<String>(Arrays.asList("EXPDCK", "EXPSTR", "EXPDCT", "EXPDCR", "EXPTSP"));
    }

    protected Map<String, Map<DeckingParameterSetType, Map<String, String>>> _deckingParametersMap
            = new HashMap<String, Map<DeckingParameterSetType, Map<String, String>>>();
    private static final Logger LOGGER = Logger.getLogger(DeckingPenaltyParameters.class);

}
