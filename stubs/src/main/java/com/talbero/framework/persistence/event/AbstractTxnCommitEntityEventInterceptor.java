/* Stand-in for the platform's com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor, which is not in this tree. */
package com.talbero.framework.persistence.event;

public class AbstractTxnCommitEntityEventInterceptor<T, U, V> {
}
