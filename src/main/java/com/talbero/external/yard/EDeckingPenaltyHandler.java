/*
 * Declares an empty interface, with no methods, that decking penalty handlers implement.
 */
package com.talbero.external.yard;

public interface EDeckingPenaltyHandler {
}
