/* Stand-in for the platform's com.talbero.framework.persistence.event.ITxnCommitEntityEventVOCallback, which is not in this tree. */
package com.talbero.framework.persistence.event;

import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** Receives the values kept of the committed changes of one entity, per audit task (1 insert, 2 update, 3 delete). */
public interface ITxnCommitEntityEventVOCallback {
    void process(EntityId inEntityId, int inAuditEventTask, List<ValueHolder> inEntityValueHolders);
}
