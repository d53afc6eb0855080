/* Stand-in for the platform's com.talbero.framework.presentation.table.DefaultValueConverter, which is not in this tree. */
package com.talbero.framework.presentation.table;

public class DefaultValueConverter {
}
