/* Stand-in for the platform's com.talbero.inventory.InventoryBizMetafield, which is not in this tree. */
package com.talbero.inventory;

public class InventoryBizMetafield {
}
