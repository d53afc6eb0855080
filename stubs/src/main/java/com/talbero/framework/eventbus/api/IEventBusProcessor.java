/* Stand-in for the platform's com.talbero.framework.eventbus.api.IEventBusProcessor, which is not in this tree. */
package com.talbero.framework.eventbus.api;

public interface IEventBusProcessor {
}
