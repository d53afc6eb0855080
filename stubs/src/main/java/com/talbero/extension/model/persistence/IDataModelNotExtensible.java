/* Stand-in for the platform's com.talbero.extension.model.persistence.IDataModelNotExtensible, which is not in this tree. */
package com.talbero.extension.model.persistence;

public interface IDataModelNotExtensible {
}
