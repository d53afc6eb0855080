/* Stand-in for the platform's com.talbero.inventory.business.units.UnitEventExtractManager, which is not in this tree. */
package com.talbero.inventory.business.units;

/**
 * Extracts unit events for billing; its logger is what callers configure. Nothing is extracted on this platform.
 */
public class UnitEventExtractManager {
}
