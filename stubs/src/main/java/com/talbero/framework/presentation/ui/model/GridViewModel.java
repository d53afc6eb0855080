/* Stand-in for the platform's com.talbero.framework.presentation.ui.model.GridViewModel, which is not in this tree. */
package com.talbero.framework.presentation.ui.model;

public class GridViewModel {
}
