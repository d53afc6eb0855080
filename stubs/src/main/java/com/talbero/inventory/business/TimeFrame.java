/* Stand-in for the platform's com.talbero.inventory.business.TimeFrame, which is not in this tree. */
package com.talbero.inventory.business;

/**
 * The time frames in which the yard inventory is viewed: where units are now (CURRENT), where they are about to be
 * (IMMINENT), where they will finally be once all planned moves are done (FUTURE), and everything at once (COMPOSITE).
 */
public enum TimeFrame {
    CURRENT,
    IMMINENT,
    FUTURE,
    COMPOSITE
}
