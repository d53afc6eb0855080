/* Stand-in for the platform's com.talbero.inventory.presentation.UnitQuerySharedUiTableManager, which is not in this tree. */
package com.talbero.inventory.presentation;

import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

/**
 * Base of the tables listing unit facility visits.
 */
public class UnitQuerySharedUiTableManager extends DefaultSharedUiTableManager {
}
