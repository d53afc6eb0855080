/* Stand-in for the platform's com.talbero.inventory.business.filters.model.PositionableFilter, which is not in this tree. */
package com.talbero.inventory.business.filters.model;

public class PositionableFilter {
}
