/* Stand-in for the platform's com.talbero.inventory.business.api.InventoryServicesUtils, which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.business.IServicesFinder;
import com.talbero.services.business.ServicesFinder;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventEcAlarm;
import com.talbero.services.business.rules.EventType;

import java.util.List;

/**
 * Records and resolves service events about inventory.
 */
public class InventoryServicesUtils {

    private static final String EC_ALARM_RESOLVED_BY = "EC alarm resolved";

    private InventoryServicesUtils() {
    }

    /**
     * Records an event of the type applied to inAppliedTo about inRelated, unless an event of that type about the same
     * entities is still open; then that open event is answered.
     */
    public static Event recordServiceEventAfterCheckingForDuplicates(HibernatingEntity inAppliedTo, HibernatingEntity inRelated,
                                                                     EventType inEventType, String inNote) throws BizViolation {
        IServicesFinder finder = new ServicesFinder();
        HibernatingEntity about = inRelated != null ? inRelated : inAppliedTo;
        List<Event> open = finder.findUnacknowledgedEventByRelatedEntity(about.getEntityName(), about.getPrimaryKey(), inEventType);
        for (Event event : open) {
            if (inAppliedTo == null || (inAppliedTo.getEntityName().equals(event.getEvntAppliedToEntityName())
                    && inAppliedTo.getPrimaryKey() != null && inAppliedTo.getPrimaryKey().equals(event.getEventAppliedToGkey()))) {
                return event;
            }
        }
        Event event = new Event(inEventType, inAppliedTo, inRelated, null, inNote);
        HibernateApi.getInstance().save(event);
        return event;
    }

    /** Resolves the EC alarms raised with the event, and acknowledges the event if it is not yet. */
    public static void resolveEventEcAlarm(Event inEvent) {
        if (inEvent == null) {
            return;
        }
        for (EventEcAlarm alarm : EventEcAlarm.findEcAlarmsForEvent(inEvent)) {
            alarm.resolve();
        }
        if (inEvent.getEvntAcknowledged() == null) {
            inEvent.updateEventAcknowledged(EC_ALARM_RESOLVED_BY);
        }
    }
}
