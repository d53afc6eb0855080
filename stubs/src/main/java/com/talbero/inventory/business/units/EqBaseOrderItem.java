/* Stand-in for the platform's com.talbero.inventory.business.units.EqBaseOrderItem, which is not in this tree. */
package com.talbero.inventory.business.units;

public class EqBaseOrderItem {
}
