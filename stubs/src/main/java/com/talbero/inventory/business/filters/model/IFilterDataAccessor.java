/* Stand-in for the platform's com.talbero.inventory.business.filters.model.IFilterDataAccessor, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

public interface IFilterDataAccessor {
}
