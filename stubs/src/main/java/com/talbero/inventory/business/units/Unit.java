/* Stand-in for the platform's com.talbero.inventory.business.units.Unit, which is not in this tree. */
package com.talbero.inventory.business.units;

public class Unit {
}
