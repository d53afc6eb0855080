/* Stand-in for the platform's com.talbero.extension.invocation.dynamiccode.IExtension, which is not in this tree. */
package com.talbero.extension.invocation.dynamiccode;

/**
 * A code extension: its name, type and code.
 */
public interface IExtension {

    String getExtName();

    String getExtType();

    byte[] getExtContents();
}
