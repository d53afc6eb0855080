/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

public class AbstractSessionFactoryPostInitializer {
}
