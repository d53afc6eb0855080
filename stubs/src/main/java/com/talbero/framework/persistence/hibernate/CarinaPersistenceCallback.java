/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

public class CarinaPersistenceCallback<T> {
}
