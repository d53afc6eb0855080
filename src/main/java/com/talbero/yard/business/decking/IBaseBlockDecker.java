package com.talbero.yard.business.decking;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IBaseBlockDecker {

    void init(IIntraBlockDeckerDataProvider inProvider, IYardDeckerConfigurationProvider inConfigurationProvider);

    void collectDataForDecking();

    default Comparator<ChosenSlot> createChosenSlotComparator() {
        return new Comparator<ChosenSlot>() {
            @Override
            public int compare(ChosenSlot inSlotA, ChosenSlot inSlotB) {
                // Slots that each failed or scored Long.MAX_VALUE compare as equal, whichever
                // order they are passed in, so the comparator stays symmetric.
                if ((inSlotA.getScore() == Long.MAX_VALUE || inSlotA.isFailToDeck()) && (inSlotB.getScore() == Long.MAX_VALUE || inSlotB.isFailToDeck())) {
                    return 0;
                } else if (inSlotB.getScore() == Long.MAX_VALUE || inSlotB.isFailToDeck()) {
                    return -1;
                } else if (inSlotA.getScore() == Long.MAX_VALUE || inSlotA.isFailToDeck()) {
                    return 1;
                } else {
                    // Dump-it-close settings are read on every comparison, so getDumpItCloseData
                    // must be cheap and must not change during a sort.
                    DumpItCloseData dumpItCloseData = IBaseBlockDecker.this.getDumpItCloseData();

                    //
                    // Dump-it-close decking: sort by score first, then by closeness to the side the container comes from.
                    //
                    if (dumpItCloseData.isDICRequired() && (dumpItCloseData.isFromWS() || dumpItCloseData.isFromLS())) {

                        // Scores are compared first, and row closeness only breaks ties. For
                        // example, A=10 and B=12 gives costDiff 2, so A comes first.
                        long inA = inSlotA.getScore();
                        long inB = inSlotB.getScore();

                        // this sets a default return value if comparison between stack evenly matched
                        int saveThis = 1;

                        //
                        // Compute the initial comparison as cost difference between stack slots
                        //
                        long costDiff = inB - inA;
                        if (dumpItCloseData.isFromWS()) {
                            // "Closer" depends on which end of the block faces the water. With low
                            // rows at the water side, row 2 beats row 5.
                            boolean slotAisCloserToWS = isLowRowsAtWS() ? inSlotA.getRowIndex() < inSlotB.getRowIndex() : inSlotA.getRowIndex() > inSlotB.getRowIndex();
                            boolean sameDistToWS = inSlotA.getRowIndex() == inSlotB.getRowIndex();
                            //
                            // First narrow on lowest cost to decking, and secondarily on rows closer to water side
                            //
                            if (costDiff > 0) {   // score for 2nd slot is greater, so 1st is preferred
                                saveThis = -1;
                            } else if (costDiff == 0 && slotAisCloserToWS) { // scores are equal but 1st slot is closer to water side, so it's preferred
                                saveThis = -1;
                            } else if (costDiff == 0 && sameDistToWS) {   // scores and distances to water side are equal
                                saveThis = 0;
                            }
                        } else if (dumpItCloseData.isFromLS()) {
                            // Land side is the opposite of water side, so the row comparison is
                            // reversed.
                            boolean slotAisCloserToLS = isLowRowsAtWS() ? inSlotA.getRowIndex() > inSlotB.getRowIndex() : inSlotA.getRowIndex() < inSlotB.getRowIndex();
                            boolean sameDistToLS = inSlotA.getRowIndex() == inSlotB.getRowIndex();
                            //
                            // First narrow on lowest cost to decking, and secondarily on rows closer to land side
                            //
                            if (costDiff > 0) {   // score for 2nd slot is greater, so 1st is preferred
                                saveThis = -1;
                            } else if (costDiff == 0 && slotAisCloserToLS) { // scores are equal but 1st slot is closer to land side, so it's preferred
                                saveThis = -1;
                            } else if (costDiff == 0 && sameDistToLS) {   // scores and distances to land side are equal
                                saveThis = 0;
                            }
                        }
                        return saveThis;
                    } else { // no dump-it-close decking, just base it on lowest score
                        // Without dump-it-close, slots are ordered by score only, lowest first,
                        // and equal scores return 0.
                        return inSlotA.getScore() < inSlotB.getScore() ? -1 : (inSlotA.getScore() > inSlotB.getScore() ? 1 : 0);
                    }
                }
            }
        };
    }

    boolean isLowRowsAtWS();

    DumpItCloseData getDumpItCloseData();

    ChosenSlot assessYardStack(@NotNull StackInfo inSi,
                               @NotNull Map<Long, Long> inBayToRowMap,
                               @NotNull Map<Long, Map<String, Serializable>> ufvThresholdLimitsMap,
                               @NotNull Serializable blockKey);

    /**
     * Gives the penalty value for the given key from the named shared parameter set.
     */
    long getIntraBlockDeckingPenalty(Long penaltyKey, String shpParamName);
}
