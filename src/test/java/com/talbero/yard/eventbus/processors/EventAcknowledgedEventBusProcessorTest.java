package com.talbero.yard.eventbus.processors;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BusEventTypeEnum;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventEcAlarm;

import org.junit.Assert;
import org.junit.Test;

/** EB1: an update of an Event that sets its acknowledged-by resolves the event's EC alarm; other updates leave it open. */
public class EventAcknowledgedEventBusProcessorTest {

    /** The event the platform's event bus (not in this tree) hands its processors for a committed entity change. */
    private static class EntityBusEvent extends ValueObject implements IBusEvent {
        private final String _eventType;
        private final UserContext _userContext;

        EntityBusEvent(String inEventType, HibernatingEntity inEntity, FieldChanges inChanges, UserContext inUserContext) {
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

    private static void update(Event inEvent, FieldChanges inChanges) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        new EventAcknowledgedEventBusProcessor().process(new EntityBusEvent(BusEventTypeEnum.DB_ENTITY_UPDATED.getName(), inEvent, inChanges,
                ContextHelper.getThreadUserContext()), null, mc);
        Assert.assertFalse(mc.hasError());
    }

    @Test
    public void acknowledgingTheEventResolvesItsEcAlarm() {
        YardPlatform.start();
        Event event = new Event();
        HibernateApi.getInstance().save(event);
        EventEcAlarm alarm = new EventEcAlarm(event);
        HibernateApi.getInstance().save(alarm);
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(MetafieldIdFactory.valueOf("evntNote"), "seen");
        update(event, changes);
        Assert.assertNull(alarm.getEeaResolved());
        event.updateEventAcknowledged("admin");
        changes.setFieldChange(ServicesField.EVNT_ACKNOWLEDGED_BY, "admin");
        update(event, changes);
        Assert.assertNotNull(alarm.getEeaResolved());
    }
}
