/* Stand-in for the platform's com.talbero.framework.presentation.variforms.api.TableVariform, which is not in this tree. */
package com.talbero.framework.presentation.variforms.api;

public class TableVariform {
}
