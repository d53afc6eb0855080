/* Stand-in for the platform's com.talbero.extension.type.IExtensionTypeId, which is not in this tree. */
package com.talbero.extension.type;

/**
 * The type of code extension (e.g. "BEAN_PROTOTYPE", "LIBRARY").
 */
public interface IExtensionTypeId {

    String getTypeId();
}
