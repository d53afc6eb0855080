/* Stand-in for the platform's com.talbero.inventory.business.filters.filterutils.FilterErrorType, which is not in this tree. */
package com.talbero.inventory.business.filters.filterutils;

/**
 * The outcome of running a unit through a positionable filter.
 */
public enum FilterErrorType {
    /** The unit passes the filter. */
    eNoError,
    /** The unit does not match the filter. */
    eNoMatch,
    /** The unit is not stored. */
    eNoPositionable,
    /** An item of the filter names a field that cannot be checked. */
    eUnknownField
}
