/* Stand-in for the platform's com.talbero.spatial.business.api.IBinOwnedEntitiesFilter, which is not in this tree. */
package com.talbero.spatial.business.api;

/** Says which kinds of entities owned by a bin go along when the bin is copied. */
public interface IBinOwnedEntitiesFilter {

    /** Whether entities of the (simple) entity name are to be included. */
    boolean isRequired(String inEntityName);
}
