/* Stand-in for the platform's com.talbero.framework.persistence.Auditable, which is not in this tree. */
package com.talbero.framework.persistence;

/** An entity that vets the audit events of its changes before they are passed on. */
public interface Auditable {
    /** The event to pass on (possibly changed), or null to drop it. */
    AuditEvent vetAuditEvent(AuditEvent inAuditEvent);
}
