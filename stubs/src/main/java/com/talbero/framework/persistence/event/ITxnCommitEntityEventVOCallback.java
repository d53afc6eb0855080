/* Stand-in for the platform's com.talbero.framework.persistence.event.ITxnCommitEntityEventVOCallback, which is not in this tree. */
package com.talbero.framework.persistence.event;

public interface ITxnCommitEntityEventVOCallback {
}
