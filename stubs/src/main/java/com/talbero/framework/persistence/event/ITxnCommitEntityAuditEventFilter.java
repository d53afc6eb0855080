/* Stand-in for the platform's com.talbero.framework.persistence.event.ITxnCommitEntityAuditEventFilter, which is not in this tree. */
package com.talbero.framework.persistence.event;

public interface ITxnCommitEntityAuditEventFilter {
}
