/* Stand-in for the platform's com.talbero.extension.type.IExtensionTypeId, which is not in this tree. */
package com.talbero.extension.type;

public interface IExtensionTypeId {
}
