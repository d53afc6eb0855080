/* Stand-in for the platform's com.talbero.framework.presentation.table.ISharedUiTableManagerAware, which is not in this tree. */
package com.talbero.framework.presentation.table;

import com.talbero.framework.presentation.view.ISharedUiTableManager;

/** Something that knows the manager of the table it belongs to. */
public interface ISharedUiTableManagerAware {
    ISharedUiTableManager getSharedUiTableManager();
}
