/* Stand-in for the platform's com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventFilter, which is not in this tree. */
package com.talbero.framework.persistence.event;

public class AbstractTxnCommitEntityEventFilter<T> {
}
