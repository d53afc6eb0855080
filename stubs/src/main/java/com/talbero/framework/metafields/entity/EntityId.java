/* Stand-in for the platform's com.talbero.framework.metafields.entity.EntityId, which is not in this tree. */
package com.talbero.framework.metafields.entity;

import java.io.Serializable;
import java.util.Objects;

/** An entity name, optionally with the alias it has in a query. */
public class EntityId implements Serializable {
    private final String _entityName;
    private final String _alias;

    EntityId(String inEntityName, String inAlias) {
        _entityName = inEntityName;
        _alias = inAlias;
    }

    public String getEntityName() {
        return _entityName;
    }

    /** The alias of the entity in a query (a join alias), or null. */
    public String getAlias() {
        return _alias;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof EntityId && _entityName.equals(((EntityId) inOther)._entityName)
                && Objects.equals(_alias, ((EntityId) inOther)._alias);
    }

    @Override
    public int hashCode() {
        return _entityName.hashCode();
    }

    @Override
    public String toString() {
        return _alias == null ? _entityName : _entityName + " " + _alias;
    }
}
