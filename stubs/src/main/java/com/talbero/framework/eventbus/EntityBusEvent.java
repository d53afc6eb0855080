/* Stand-in for the platform's event bus event of a committed entity change, which is not in this tree. */
package com.talbero.framework.eventbus;

import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;

/**
 * What the event bus hands its processors for a committed change of an entity: the event type (e.g. DB_ENTITY_UPDATED),
 * the entity's name and key, the changed fields with their new values, and the user who made the change.
 */
public class EntityBusEvent extends ValueObject implements IBusEvent {
    private final String _eventType;
    private final UserContext _userContext;

    public EntityBusEvent(String inEventType, HibernatingEntity inEntity, FieldChanges inChanges, UserContext inUserContext) {
        super(inEntity.getEntityName());
        _eventType = inEventType;
        _userContext = inUserContext;
        setEntityPrimaryKey(inEntity.getPrimaryKey());
        for (MetafieldId field : inChanges.getFieldIds()) {
            setFieldValue(field, inChanges.getFieldChange(field).getNewValue());
        }
    }

    @Override
    public String getEventType() {
        return _eventType;
    }

    @Override
    public String getPrimaryEntityName() {
        return getEntityClassName();
    }

    @Override
    public UserContext getUserContext() {
        return _userContext;
    }
}
