/* Stand-in for the platform's com.talbero.extension.invocation.dynamiccode.IExtension, which is not in this tree. */
package com.talbero.extension.invocation.dynamiccode;

public interface IExtension {
}
