/* Stand-in for the platform's com.talbero.framework.FrameworkUiPropertyKeys, which is not in this tree. */
package com.talbero.framework;

public class FrameworkUiPropertyKeys {
}
