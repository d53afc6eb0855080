/* Stand-in for the platform's com.talbero.framework.metafields.entity.EntityIdFactory, which is not in this tree. */
package com.talbero.framework.metafields.entity;

/** Makes entity ids. */
public class EntityIdFactory {
    private EntityIdFactory() {
    }

    public static EntityId valueOf(String inEntityName) {
        return new EntityId(inEntityName, null);
    }

    public static EntityId valueOf(String inEntityName, String inAlias) {
        return new EntityId(inEntityName, inAlias);
    }
}
