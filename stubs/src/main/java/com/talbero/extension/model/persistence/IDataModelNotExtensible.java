/* Stand-in for the platform's com.talbero.extension.model.persistence.IDataModelNotExtensible, which is not in this tree. */
package com.talbero.extension.model.persistence;

/**
 * Marks an entity whose data model cannot be extended with custom fields.
 */
public interface IDataModelNotExtensible {
}
