/* Stand-in for the platform's com.talbero.framework.presentation.ui.table.ITableController, which is not in this tree. */
package com.talbero.framework.presentation.ui.table;

public interface ITableController {
}
