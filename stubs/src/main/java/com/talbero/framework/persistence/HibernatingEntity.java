/* Stand-in for the platform's com.talbero.framework.persistence.HibernatingEntity, which is not in this tree. */
package com.talbero.framework.persistence;

public class HibernatingEntity {
}
