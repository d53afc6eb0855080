/* Stand-in for the platform's com.talbero.framework.events.eventbus.IBusEvent, which is not in this tree. */
package com.talbero.framework.events.eventbus;

public interface IBusEvent {
}
