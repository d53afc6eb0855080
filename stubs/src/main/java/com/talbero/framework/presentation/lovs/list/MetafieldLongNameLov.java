/* Stand-in for the platform's com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov, which is not in this tree. */
package com.talbero.framework.presentation.lovs.list;

public class MetafieldLongNameLov {
}
