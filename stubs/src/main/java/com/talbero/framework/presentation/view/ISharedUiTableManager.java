/* Stand-in for the platform's com.talbero.framework.presentation.view.ISharedUiTableManager, which is not in this tree. */
package com.talbero.framework.presentation.view;

public interface ISharedUiTableManager {
}
