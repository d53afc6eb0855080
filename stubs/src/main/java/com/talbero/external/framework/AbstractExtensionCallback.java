/* Stand-in for the platform's com.talbero.external.framework.AbstractExtensionCallback, which is not in this tree. */
package com.talbero.external.framework;

public class AbstractExtensionCallback {
}
