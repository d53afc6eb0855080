/* Stand-in for the platform's com.talbero.inventory.business.units.UnitFacilityVisit, which is not in this tree. */
package com.talbero.inventory.business.units;

public class UnitFacilityVisit {
}
