/* Stand-in for the platform's com.talbero.framework.presentation.view.AbstractSharedUiTableManager, which is not in this tree. */
package com.talbero.framework.presentation.view;

public class AbstractSharedUiTableManager {
}
