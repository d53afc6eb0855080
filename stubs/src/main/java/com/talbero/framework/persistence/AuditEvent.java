/* Stand-in for the platform's com.talbero.framework.persistence.AuditEvent, which is not in this tree. */
package com.talbero.framework.persistence;

import com.talbero.framework.portal.FieldChanges;

/** A change of a stored entity: its task (1 insert, 2 update, 3 delete) and the fields that changed. */
public class AuditEvent {
    public static final int TASK_INSERT = 1;
    public static final int TASK_UPDATE = 2;
    public static final int TASK_DELETE = 3;

    private final Entity _entity;
    private final int _task;
    private final FieldChanges _fieldChanges;

    public AuditEvent(Entity inEntity, int inTask, FieldChanges inFieldChanges) {
        _entity = inEntity;
        _task = inTask;
        _fieldChanges = inFieldChanges != null ? inFieldChanges : new FieldChanges();
    }

    public Entity getEntity() {
        return _entity;
    }

    public int getTask() {
        return _task;
    }

    public FieldChanges getFieldChanges() {
        return _fieldChanges;
    }

    @Override
    public String toString() {
        return "AuditEvent[task=" + _task + ", " + (_entity == null ? null : _entity.getEntityName() + ":" + _entity.getPrimaryKey())
                + ", " + _fieldChanges + "]";
    }
}
