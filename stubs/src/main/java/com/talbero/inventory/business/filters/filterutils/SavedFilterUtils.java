/* Stand-in for the platform's com.talbero.inventory.business.filters.filterutils.SavedFilterUtils, which is not in this tree. */
package com.talbero.inventory.business.filters.filterutils;

public class SavedFilterUtils {
}
