/* Stand-in for the platform's implementation of com.talbero.services.business.IServicesFinder (bean "servicesFinder"). */
package com.talbero.services.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Looks service events up in the store.
 */
public class ServicesFinder implements IServicesFinder {

    @Override
    public List<Event> findUnacknowledgedEventByRelatedEntity(String inEntityName, Serializable inEntityGkey, EventType inEventType) {
        List<Event> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Event"))) {
            Event event = (Event) each;
            if (event.getEvntAcknowledged() == null && Objects.equals(inEventType, event.getEvntEventType())
                    && isAbout(event, inEntityName, inEntityGkey)) {
                result.add(event);
            }
        }
        return result;
    }

    private static boolean isAbout(Event inEvent, String inEntityName, Serializable inEntityGkey) {
        return (inEntityName.equals(inEvent.getEvntRelatedEntityName()) && Objects.equals(inEntityGkey, inEvent.getEvntRelatedEntityGkey()))
                || (inEntityName.equals(inEvent.getEvntAppliedToEntityName()) && Objects.equals(inEntityGkey, inEvent.getEventAppliedToGkey()));
    }
}
