/* Stand-in for the platform's com.talbero.framework.presentation.ui.CarinaLovWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

public class CarinaLovWidget {
}
