/* Stand-in for the platform's com.talbero.argo.business.util.InventoryHelper, which is not in this tree. */
package com.talbero.argo.business.util;

public class InventoryHelper {
}
