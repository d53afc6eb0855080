/* Stand-in for the platform's com.talbero.external.framework.util.ExtensionUtils, which is not in this tree. */
package com.talbero.external.framework.util;

public class ExtensionUtils {
}
