/* Stand-in for the platform's com.talbero.framework.persistence.Entity, which is not in this tree. */
package com.talbero.framework.persistence;

public class Entity {
}
