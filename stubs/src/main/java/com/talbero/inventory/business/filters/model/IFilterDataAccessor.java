/* Stand-in for the platform's com.talbero.inventory.business.filters.model.IFilterDataAccessor, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

/**
 * Reads saved allocation filters.
 */
public interface IFilterDataAccessor {

    /** The filter with that XPS key; an empty filter (isEmptyPosFilter) when there is none. */
    PositionableFilter getPositionableFilterFromPkey(Long inAllocationFilterPkey);
}
