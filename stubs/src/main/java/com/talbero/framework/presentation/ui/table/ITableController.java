/* Stand-in for the platform's com.talbero.framework.presentation.ui.table.ITableController, which is not in this tree. */
package com.talbero.framework.presentation.ui.table;

import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import org.zkoss.zk.ui.Component;

import java.util.Map;

/**
 * Controls the view of a table variform. The opening command makes the controller (public no-argument
 * constructor), hands it the manager (already set up) and gets the view back from {@link #open}.
 */
public interface ITableController {

    /** Builds the table's view listing the manager's rows; returns its root component. */
    Component open(TableVariform inTable, ISharedUiTableManager inManager, Map<String, Object> inAttributes);

    /** Reloads the rows from the manager. */
    void refresh();
}
