/* Stand-in for the platform's com.talbero.extension.presentation.BaseExtensionSharedUiTableManager, which is not in this tree. */
package com.talbero.extension.presentation;

import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;

/**
 * Base of tables listing code extensions.
 */
public abstract class BaseExtensionSharedUiTableManager extends AbstractSharedUiTableManager {
}
