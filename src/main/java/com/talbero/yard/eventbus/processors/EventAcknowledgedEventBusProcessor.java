/*
 * Runs when an Event entity update is published on the event bus: if the update sets the
 * acknowledged-by field, it resolves the event's EC alarm in its own transaction. process only
 * adds optional debug timing around processEventForEcAlarmUpdate, which checks the changed fields,
 * loads the Event and calls the inventory service. Messages from that transaction are merged into
 * the caller's collector, and any error found there is logged.
 */
package com.talbero.yard.eventbus.processors;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BusEventTypeEnum;
import com.talbero.framework.eventbus.AbstractEventBusProcessor;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.api.InventoryServicesUtils;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventAcknowledgedEventBusProcessor extends AbstractEventBusProcessor {

    @Override
    public void process(@NotNull IBusEvent inEvent, @Nullable Map inProperties, @NotNull MessageCollector inOutMessageCollector) {
        // Both locals are assigned in each branch so they can stay final; formatting the event is
        // skipped when debug is off.
        final Long entryTimeMillis;
        final String formattedEvent;
        if (LOGGER.isDebugEnabled()) {
            entryTimeMillis = ArgoUtils.timeNowMillis();
            formattedEvent = getFormattedEvent(inEvent);
            LOGGER.debug(String.format("Begin processing(%s)", formattedEvent));
        } else {
            entryTimeMillis = null;
            formattedEvent = null;  // so that final works
        }
        processEventForEcAlarmUpdate(inEvent, inProperties, inOutMessageCollector);

        // The null check covers debug logging being switched on between the two checks; then no
        // start time exists and the finish line is skipped.
        if (LOGGER.isDebugEnabled() && null != entryTimeMillis) {
            LOGGER.debug(String.format("Finished processing(%s), elapsed(%s ms)", formattedEvent, ArgoUtils.timeNowMillis() - entryTimeMillis));
        }
    }

    /**
     * Acts only when acknowledged-by is among the changed fields with a non-null value, so
     * clearing an acknowledgement does nothing here.
     */
    private static void processEventForEcAlarmUpdate(@NotNull IBusEvent inEvent, @Nullable Map inProperties, @NotNull MessageCollector inOutMessageCollector) {
        // These asserts run only with JVM assertions enabled; otherwise a wrongly routed event
        // goes straight on to the field check below.
        assert (BusEventTypeEnum.DB_ENTITY_UPDATED.getName().equals(inEvent.getEventType()))
                : "misconfiguration of event bus processor";
        String eventEntityName = inEvent.getPrimaryEntityName();
        assert ("Event".equals(eventEntityName))
                : "misconfiguration of event bus processor";
        UserContext userContext = inEvent.getUserContext();
        assert (null != userContext)
                : "null User Context";
        // Held final so the anonymous callback below can read it.
        final Serializable eventPrimaryKeyValue = inEvent.getEntityPrimaryKey();
        assert (null != eventPrimaryKeyValue);
        MetafieldIdList mfis = inEvent.getFields();
        if (mfis.contains(ServicesField.EVNT_ACKNOWLEDGED_BY) &&
                inEvent.getFieldValue(ServicesField.EVNT_ACKNOWLEDGED_BY) != null) {
            // The transaction runs under the user context carried by the bus event.
            PersistenceTemplate pt = new PersistenceTemplate(userContext);
            MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Reloads the Event inside the transaction and checks acknowledged-by again on
                    // the stored entity before resolving the alarm.
                    Event event = (Event) HibernateApi.getInstance().get(Event.class, eventPrimaryKeyValue);
                    assert (null != event) : String.format("Can't find Event(%s)", eventPrimaryKeyValue);
                    if(event.getEvntAcknowledgedBy() != null) {
                        InventoryServicesUtils.resolveEventEcAlarm(event);
                    }
                }
            });
            // Without this merge, errors raised in the transaction would not reach the caller.
            MessageCollectorUtils.appendMessages(inOutMessageCollector, mc);
        }


        // Checks the whole collector, so messages already in it before this call also cause the
        // error log.
        if (inOutMessageCollector.hasError()) {
            LOGGER.error("error(s) detected: " + inOutMessageCollector);
            return;

        }
    }

    private static final Logger LOGGER = Logger.getLogger(EventAcknowledgedEventBusProcessor.class);
}
