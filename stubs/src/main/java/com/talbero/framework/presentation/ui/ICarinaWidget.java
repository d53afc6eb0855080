/* Stand-in for the platform's com.talbero.framework.presentation.ui.ICarinaWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

public interface ICarinaWidget {
}
