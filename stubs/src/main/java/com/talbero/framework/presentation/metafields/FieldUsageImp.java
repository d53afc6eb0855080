/* Stand-in for the platform's com.talbero.framework.presentation.metafields.FieldUsageImp, which is not in this tree. */
package com.talbero.framework.presentation.metafields;

public class FieldUsageImp {
}
