/* Stand-in for the platform's com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventFilter, which is not in this tree. */
package com.talbero.framework.persistence.event;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.util.ValueHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A filter of committed entity changes: per entity, the audit tasks of interest, each with the fields whose change
 * matters (null: any change) and the fields to keep of the entity.
 */
public abstract class AbstractTxnCommitEntityEventFilter<E extends AuditEvent> {
    protected final Map<EntityId, TxnEntityAuditInfo> _entities = new ConcurrentHashMap<>();

    /** The values to keep of the entity changed by inEvent, or null if the event is not of interest. */
    public abstract ValueHolder filter(int inEventType, E inEvent);

    protected TxnEntityAuditInfo getEntityAuditInfo(EntityId inEntityId) {
        return _entities.get(inEntityId);
    }

    protected void addEntityAuditInfo(EntityId inEntityId, TxnEntityAuditInfo inAuditInfo) {
        _entities.put(inEntityId, inAuditInfo);
    }

    /** Whether the event's task is registered for the entity and, for an update, a field of interest changed. */
    protected boolean isEntityAuditTaskRegistered(EntityId inEntityId, E inEvent) {
        TxnEntityAuditInfo info = _entities.get(inEntityId);
        AuditTask task = info == null ? null : info.getAuditTask(inEvent.getTask());
        if (task == null) {
            return false;
        }
        if (inEvent.getTask() != AuditEvent.TASK_UPDATE || task.getFieldsThatChanged() == null) {
            return true;
        }
        for (MetafieldId changed : inEvent.getFieldChanges().getFieldIds()) {
            if (task.getFieldsThatChanged().contains(changed)) {
                return true;
            }
        }
        return false;
    }

    /** The audit tasks registered for one entity. */
    public static class TxnEntityAuditInfo {
        private final EntityId _entityId;
        private final Map<Integer, AuditTask> _tasks = new ConcurrentHashMap<>();

        public TxnEntityAuditInfo(EntityId inEntityId) {
            _entityId = inEntityId;
        }

        public EntityId getEntityId() {
            return _entityId;
        }

        public void addAuditTask(int inAuditEventTask, MetafieldIdList inFieldsThatChanged, MetafieldIdList inFieldsToKeep) {
            _tasks.put(inAuditEventTask, new AuditTask(inAuditEventTask, inFieldsThatChanged, inFieldsToKeep));
        }

        public AuditTask getAuditTask(int inAuditEventTask) {
            return _tasks.get(inAuditEventTask);
        }
    }

    /** One audit task of interest: the fields whose change matters (null: any) and the fields to keep. */
    public static class AuditTask {
        private final int _task;
        private final MetafieldIdList _fieldsThatChanged;
        private final MetafieldIdList _fieldsToKeep;

        public AuditTask(int inTask, MetafieldIdList inFieldsThatChanged, MetafieldIdList inFieldsToKeep) {
            _task = inTask;
            _fieldsThatChanged = inFieldsThatChanged;
            _fieldsToKeep = inFieldsToKeep;
        }

        public int getTask() {
            return _task;
        }

        public MetafieldIdList getFieldsThatChanged() {
            return _fieldsThatChanged;
        }

        public MetafieldIdList getFieldsToKeep() {
            return _fieldsToKeep;
        }
    }
}
