/* Stand-in for the platform's com.talbero.extension.handler.ICodeExtensionHandler, which is not in this tree. */
package com.talbero.extension.handler;

public interface ICodeExtensionHandler<T, U, V> {
}
