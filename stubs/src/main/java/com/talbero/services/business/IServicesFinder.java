/* Stand-in for the platform's com.talbero.services.business.IServicesFinder, which is not in this tree. */
package com.talbero.services.business;

import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.List;

/**
 * Finds service events (bean "servicesFinder").
 */
public interface IServicesFinder {

    /** The events of the type about the entity (by entity name and key) that are not acknowledged yet. */
    List<Event> findUnacknowledgedEventByRelatedEntity(String inEntityName, Serializable inEntityGkey, EventType inEventType);
}
