/* Stand-in for the platform's com.talbero.external.framework.AbstractExtensionCallback, which is not in this tree. */
package com.talbero.external.framework;

/** Base of the classes code extensions extend to plug into the application. */
public abstract class AbstractExtensionCallback {
}
