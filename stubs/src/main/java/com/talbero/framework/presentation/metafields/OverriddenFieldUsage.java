/* Stand-in for the platform's com.talbero.framework.presentation.metafields.OverriddenFieldUsage, which is not in this tree. */
package com.talbero.framework.presentation.metafields;

public class OverriddenFieldUsage {
}
