/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.CarinaUIEvent, which is not in this tree. */
package com.talbero.framework.presentation.ui.event;

public class CarinaUIEvent {
}
