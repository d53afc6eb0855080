package com.talbero.yard.business.decking;

/**
 * Kinds of decking parameter sets a decking strategy can hold penalties for.
 */
public enum DeckingParameterSetType {
    /**
     * DELIVERY is never produced by mapSharedParamIdToDeckingParmSet.
     */
    DEPART_VESSEL, DEPART_TRUCK, DEPART_RAIL, STORAGE, TRANSSHIP, DELIVERY
}
