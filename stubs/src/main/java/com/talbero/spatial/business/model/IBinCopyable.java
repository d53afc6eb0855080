/* Stand-in for the platform's com.talbero.spatial.business.model.IBinCopyable, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;

import java.io.Serializable;
import java.util.List;

/** An entity that is copied with the bin that owns it. */
public interface IBinCopyable {

    /** Field leading from this entity to the gkey of the owning bin at the given level. */
    MetafieldId getTopBinField(long inTopBinLevel);

    /** Copies this object's fields onto the other object, pointing it at the tree under the other top bin. */
    void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo);

    /** Adds this object and what it owns to the list, in the order they have to be created. */
    void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter);

    /** Whether the object is named through a naming scheme. */
    default boolean hasNamingScheme() {
        return true;
    }

    /** Fields of the natural key that finds the object's counterpart in another tree; null for the entity kind's own key. */
    default List<MetafieldId> getKeyFields() {
        return null;
    }
}
