/* Stand-in for the platform's com.talbero.framework.presentation.ui.table.ILiveTableController, which is not in this tree. */
package com.talbero.framework.presentation.ui.table;

public interface ILiveTableController {
}
