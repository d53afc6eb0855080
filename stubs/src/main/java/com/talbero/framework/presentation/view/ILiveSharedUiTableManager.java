/* Stand-in for the platform's com.talbero.framework.presentation.view.ILiveSharedUiTableManager, which is not in this tree. */
package com.talbero.framework.presentation.view;

/** A table manager whose rows follow live changes. */
public interface ILiveSharedUiTableManager extends ISharedUiTableManager {

    /** Subscribes the table controller (an ILiveTableController) to the streams of changes of the rows. */
    void subscribeToLiveUpdates();
}
