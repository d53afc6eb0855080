/* Stand-in for the platform's com.talbero.framework.metafields.entity.EntityId, which is not in this tree. */
package com.talbero.framework.metafields.entity;

public class EntityId {
}
