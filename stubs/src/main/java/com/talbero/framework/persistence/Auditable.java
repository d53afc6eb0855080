/* Stand-in for the platform's com.talbero.framework.persistence.Auditable, which is not in this tree. */
package com.talbero.framework.persistence;

public interface Auditable {
}
