/* Stand-in for the platform's com.talbero.framework.metafields.MetafieldIdFactory, which is not in this tree. */
package com.talbero.framework.metafields;

import com.talbero.framework.metafields.entity.EntityId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Makes (and shares) field ids. */
public class MetafieldIdFactory {
    private static final Map<String, MetafieldId> IDS = new ConcurrentHashMap<>();

    private MetafieldIdFactory() {
    }

    public static MetafieldId valueOf(String inId) {
        MetafieldId id = IDS.get(inId);
        if (id == null) {
            // not computeIfAbsent: creating the first id initialises MetafieldId, whose constants come back here
            MetafieldId made = new MetafieldId(inId);
            id = IDS.putIfAbsent(inId, made);
            return id == null ? made : id;
        }
        return id;
    }

    /** The field inRight reached through the reference field inLeft ("left.right"). */
    public static MetafieldId getCompoundMetafieldId(MetafieldId inLeft, MetafieldId inRight) {
        return valueOf(inLeft.getQualifiedId() + "." + inRight.getQualifiedId());
    }

    /**
     * A field of an aliased entity of a query (the entity joined under that alias): "alias.field".
     * Without an alias it is the plain field.
     */
    public static MetafieldId getEntityAwareMetafieldId(EntityId inEntityId, MetafieldId inFieldId) {
        return inEntityId.getAlias() == null ? inFieldId : valueOf(inEntityId.getAlias() + "." + inFieldId.getQualifiedId());
    }
}
