/* Stand-in for the platform's com.talbero.framework.persistence.event.ITxnCommitEntityAuditEventFilter, which is not in this tree. */
package com.talbero.framework.persistence.event;

import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.util.ValueHolder;

/** Picks the audit events of interest, answering the values to keep of each (null to ignore the event). */
public interface ITxnCommitEntityAuditEventFilter {
    ValueHolder filter(int inEventType, AuditEvent inAuditEvent);
}
