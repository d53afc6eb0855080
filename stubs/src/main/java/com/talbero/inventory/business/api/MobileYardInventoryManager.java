/* Stand-in for the platform's com.talbero.inventory.business.api.MobileYardInventoryManager, which is not in this tree. */
package com.talbero.inventory.business.api;

public class MobileYardInventoryManager {
}
