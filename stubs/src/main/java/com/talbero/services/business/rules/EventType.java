/* Stand-in for the platform's com.talbero.services.business.rules.EventType, which is not in this tree. */
package com.talbero.services.business.rules;

import com.talbero.argo.business.atoms.EventEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type of a service event, one per event enum.
 */
public class EventType implements Serializable {

    private static final Map<String, EventType> TYPES = new ConcurrentHashMap<>();

    private final String _id;
    private final String _description;

    private EventType(String inId, String inDescription) {
        _id = inId;
        _description = inDescription;
    }

    /** The event type of the event enum (one shared instance per enum). */
    public static EventType resolveIEventType(EventEnum inEventEnum) {
        if (inEventEnum == null) {
            return null;
        }
        return TYPES.computeIfAbsent(inEventEnum.getKey(), inId -> new EventType(inId, inEventEnum.getName()));
    }

    public String getId() {
        return _id;
    }

    public String getDescription() {
        return _description;
    }

    @Override
    public boolean equals(Object inObj) {
        return inObj instanceof EventType && _id.equals(((EventType) inObj)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }
}
