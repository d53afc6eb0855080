/* Stand-in for the platform's com.talbero.inventory.business.filters.filterprocessor.PositionableFilterProcessor, which is not in this tree. */
package com.talbero.inventory.business.filters.filterprocessor;

public class PositionableFilterProcessor {
}
