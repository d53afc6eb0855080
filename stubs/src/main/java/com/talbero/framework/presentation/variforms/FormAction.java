/* Stand-in for the platform's com.talbero.framework.presentation.variforms.FormAction, which is not in this tree. */
package com.talbero.framework.presentation.variforms;

public class FormAction {
}
