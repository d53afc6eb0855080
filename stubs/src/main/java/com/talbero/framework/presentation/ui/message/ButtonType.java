/* Stand-in for the platform's com.talbero.framework.presentation.ui.message.ButtonType, which is not in this tree. */
package com.talbero.framework.presentation.ui.message;

public class ButtonType {
}
