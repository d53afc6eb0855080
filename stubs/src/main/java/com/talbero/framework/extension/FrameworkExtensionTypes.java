/* Stand-in for the platform's com.talbero.framework.extension.FrameworkExtensionTypes, which is not in this tree. */
package com.talbero.framework.extension;

public class FrameworkExtensionTypes {
}
