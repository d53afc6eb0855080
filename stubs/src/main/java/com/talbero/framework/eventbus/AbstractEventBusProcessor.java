/* Stand-in for the platform's com.talbero.framework.eventbus.AbstractEventBusProcessor, which is not in this tree. */
package com.talbero.framework.eventbus;

import com.talbero.framework.eventbus.api.IEventBusProcessor;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.metafields.MetafieldId;

/** Base of the event bus processors. */
public abstract class AbstractEventBusProcessor implements IEventBusProcessor {

    /** One line describing inEvent for logs: type, entity, key and changed values. */
    protected static String getFormattedEvent(IBusEvent inEvent) {
        StringBuilder text = new StringBuilder();
        text.append(inEvent.getEventType()).append(' ').append(inEvent.getPrimaryEntityName())
                .append("[key=").append(inEvent.getEntityPrimaryKey()).append(']');
        String separator = " {";
        for (MetafieldId field : inEvent.getFields()) {
            text.append(separator).append(field.getFieldId()).append('=').append((Object) inEvent.getFieldValue(field));
            separator = ", ";
        }
        if (!inEvent.getFields().isEmpty()) {
            text.append('}');
        }
        return text.toString();
    }
}
