/* Stand-in for the platform's com.talbero.inventory.business.api.InventoryServicesUtils, which is not in this tree. */
package com.talbero.inventory.business.api;

public class InventoryServicesUtils {
}
