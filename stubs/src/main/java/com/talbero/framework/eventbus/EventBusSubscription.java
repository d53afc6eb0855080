/* Stand-in for the platform's event bus (its delivery of committed entity updates to the processors subscribed to them), which is not in this tree. */
package com.talbero.framework.eventbus;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BusEventTypeEnum;
import com.talbero.framework.eventbus.api.IEventBusProcessor;
import com.talbero.framework.esb.eventbus.EventBusTestUtils;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventFilter;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor;
import com.talbero.framework.persistence.event.ITxnCommitEntityEventVOCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import org.apache.log4j.Logger;

import java.util.List;

/**
 * Subscribes one processor to the updates of one entity: each update the store commits goes to the processor as a
 * DB_ENTITY_UPDATED bus event holding the changed fields' new values, for the user of the running transaction.
 * Registered with the store at start (init-method registerWithStore); nothing is delivered while
 * {@link EventBusTestUtils#setEventDistribution} has it off.
 */
public class EventBusSubscription extends AbstractTxnCommitEntityEventInterceptor<AuditEvent, AbstractTxnCommitEntityEventFilter<AuditEvent>,
        ITxnCommitEntityEventVOCallback> {
    private static final Logger LOGGER = Logger.getLogger(EventBusSubscription.class);

    private final String _entityName;
    private final IEventBusProcessor _processor;

    public EventBusSubscription(String inEntityName, IEventBusProcessor inProcessor) {
        _entityName = inEntityName;
        _processor = inProcessor;
    }

    @Override
    public void receiveEntityAuditEvents(List<AuditEvent> inAuditEvents) {
        if (!EventBusTestUtils.isEventDistribution()) {
            return;
        }
        for (AuditEvent event : inAuditEvents) {
            if (event.getTask() == AuditEvent.TASK_UPDATE && event.getEntity() != null && _entityName.equals(event.getEntity().getEntityName())) {
                try {
                    _processor.process(new EntityBusEvent(event, ContextHelper.getThreadUserContext()), null,
                            MessageCollectorFactory.createMessageCollector());
                } catch (RuntimeException e) {
                    LOGGER.error(_processor.getClass().getSimpleName() + " could not process " + event, e);
                }
            }
        }
    }

    /** An update of an entity on the bus. */
    private static class EntityBusEvent extends ValueObject implements IBusEvent {
        private final UserContext _userContext;

        EntityBusEvent(AuditEvent inEvent, UserContext inUserContext) {
            super(inEvent.getEntity().getEntityName());
            _userContext = inUserContext;
            setEntityPrimaryKey(inEvent.getEntity().getPrimaryKey());
            for (MetafieldId field : inEvent.getFieldChanges().getFieldIds()) {
                setFieldValue(field, inEvent.getFieldChanges().getFieldChange(field).getNewValue());
            }
        }

        @Override
        public String getEventType() {
            return BusEventTypeEnum.DB_ENTITY_UPDATED.getName();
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
}
