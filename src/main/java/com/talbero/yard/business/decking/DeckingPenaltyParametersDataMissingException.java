/*
 * Checked exception that getDeckingPenalty throws when the penalty map, strategy, parameter set or
 * value is missing.
 */
package com.talbero.yard.business.decking;

import org.jetbrains.annotations.NotNull;

public class DeckingPenaltyParametersDataMissingException extends Exception {

    public DeckingPenaltyParametersDataMissingException(@NotNull String inMsg){
        super(inMsg);
    }
}
