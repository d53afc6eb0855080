/* Stand-in for the platform's com.talbero.framework.presentation.lovs.Style, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

public class Style {
}
