/* Stand-in for the platform's com.talbero.inventory.business.filters.model.FilterDbDataAccessor, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

public class FilterDbDataAccessor {
}
