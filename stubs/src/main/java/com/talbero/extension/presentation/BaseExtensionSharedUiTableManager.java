/* Stand-in for the platform's com.talbero.extension.presentation.BaseExtensionSharedUiTableManager, which is not in this tree. */
package com.talbero.extension.presentation;

public class BaseExtensionSharedUiTableManager {
}
