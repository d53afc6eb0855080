/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

public class PersistenceTemplatePropagationRequired {
}
