/* Stand-in for the platform's com.talbero.extension.handler.business.AbstractExtensionHandler, which is not in this tree. */
package com.talbero.extension.handler.business;

public class AbstractExtensionHandler<T, U, V> {
}
