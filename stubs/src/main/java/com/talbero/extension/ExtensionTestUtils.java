/* Stand-in for the platform's com.talbero.extension.ExtensionTestUtils, which is not in this tree. */
package com.talbero.extension;

public class ExtensionTestUtils {
}
