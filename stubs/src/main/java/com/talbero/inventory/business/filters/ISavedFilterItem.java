/* Stand-in for the platform's com.talbero.inventory.business.filters.ISavedFilterItem, which is not in this tree. */
package com.talbero.inventory.business.filters;

/**
 * An item of a saved filter: a field and the value (pattern) it must have.
 */
public interface ISavedFilterItem {

    String getItemField();

    String getItemValue();
}
