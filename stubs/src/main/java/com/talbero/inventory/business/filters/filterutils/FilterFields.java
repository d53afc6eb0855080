/* Stand-in for the platform's com.talbero.inventory.business.filters.filterutils.FilterFields, which is not in this tree. */
package com.talbero.inventory.business.filters.filterutils;

public class FilterFields {
}
