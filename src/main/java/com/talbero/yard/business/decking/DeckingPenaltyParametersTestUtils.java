package com.talbero.yard.business.decking;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 *
 *  Class DeckingPenaltyParametersTestUtils serves the needs of tests related to DeckingPenaltyParameters and so methods only used by these tests
 *  must be in this class.
 *
 */
public class DeckingPenaltyParametersTestUtils {

    /**
     *  Compares two 3-layer map hierarchies that stored decking penalty information.
     *
     *  @param inDpp1 specifies one 'instance' of decking penalty parameters.
     *
     *  @param inDpp2 specifies the other 'instance' of decking penalty parameters.
     *
     *  @return true if both maps hold the same strategies, each strategy holds the same parameter sets in both,
     *   and every parameter set has the same size in both; otherwise false.  Only map sizes are compared.
     */
    public static boolean compareParameters(@NotNull final DeckingPenaltyParameters inDpp1, @NotNull final DeckingPenaltyParameters inDpp2){
        // Reads package-private state, which is why this helper must stay in the same package.
        final Map<String, Map<DeckingParameterSetType, Map<String, String>>> firstDeckingParametersMap = inDpp1._deckingParametersMap;
        final Map<String, Map<DeckingParameterSetType, Map<String, String>>> secondDeckingParametersMap = inDpp2._deckingParametersMap;

        if(firstDeckingParametersMap.size() == secondDeckingParametersMap.size()) {
            for(final Map.Entry<String, Map<DeckingParameterSetType, Map<String, String>>> entry : firstDeckingParametersMap.entrySet()) {
                final String key = entry.getKey();
                // A key of the first map that is missing from the second means the parameters differ.
                if(secondDeckingParametersMap.get(key) != null && firstDeckingParametersMap.get(key).size() == secondDeckingParametersMap.get(key).size()) {
                    for(final DeckingParameterSetType setType : firstDeckingParametersMap.get(key).keySet()) {
                        if(secondDeckingParametersMap.get(key).get(setType) == null || firstDeckingParametersMap.get(key).get(setType).size() != secondDeckingParametersMap.get(key).get(setType).size()){
                            // Any missing set type or differing inner size means the parameters differ.
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        return false;
    }
}
