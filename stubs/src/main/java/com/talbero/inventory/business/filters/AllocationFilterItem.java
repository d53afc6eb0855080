/* Stand-in for the platform's com.talbero.inventory.business.filters.AllocationFilterItem, which is not in this tree. */
package com.talbero.inventory.business.filters;

public class AllocationFilterItem {
}
