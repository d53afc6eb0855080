/* Stand-in for the platform's com.talbero.extension.type.ExtensionTypeIdFactory, which is not in this tree. */
package com.talbero.extension.type;

public class ExtensionTypeIdFactory {
}
