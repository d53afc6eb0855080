/* Stand-in for the platform's com.talbero.extension.handler.AbstractExtensionContext, which is not in this tree. */
package com.talbero.extension.handler;

public class AbstractExtensionContext {
}
