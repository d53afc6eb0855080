package com.talbero.yard.deckingengine.model;

import org.apache.log4j.Logger;

/**
 * The rehandle variant of {@link DeckingProblemData}.
 *
 */
public class RehandleDeckingProblemDataBuilder extends DeckingProblemData {

    /**
     * Adds no behavior of its own; it only provides a separate type and logger for the rehandle
     * case.
     */
    private static final Logger LOGGER = Logger.getLogger(RehandleDeckingProblemDataBuilder.class);

}
