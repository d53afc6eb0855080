/* Stand-in for the platform's com.talbero.inventory.business.api.InventoryCompoundField, which is not in this tree. */
package com.talbero.inventory.business.api;

public class InventoryCompoundField {
}
