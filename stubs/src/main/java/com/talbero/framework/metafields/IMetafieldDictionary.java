/* Stand-in for the platform's com.talbero.framework.metafields.IMetafieldDictionary, which is not in this tree. */
package com.talbero.framework.metafields;

/** The definitions of the fields. */
public interface IMetafieldDictionary {
    /** The definition of inFieldId, or null if it has none. */
    Metafield findMetafield(MetafieldId inFieldId);
}
