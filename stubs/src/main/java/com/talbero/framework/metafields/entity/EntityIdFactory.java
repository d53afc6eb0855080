/* Stand-in for the platform's com.talbero.framework.metafields.entity.EntityIdFactory, which is not in this tree. */
package com.talbero.framework.metafields.entity;

public class EntityIdFactory {
}
