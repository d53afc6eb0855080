/* Stand-in for the platform's com.talbero.framework.eventbus.AbstractEventBusProcessor, which is not in this tree. */
package com.talbero.framework.eventbus;

public class AbstractEventBusProcessor {
}
