/* Stand-in for the platform's com.talbero.framework.eventbus.api.IEventBusProcessor, which is not in this tree. */
package com.talbero.framework.eventbus.api;

import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Map;

/** Handles the bus events it is subscribed to. */
public interface IEventBusProcessor {
    void process(IBusEvent inEvent, Map inProperties, MessageCollector inOutMessageCollector);
}
