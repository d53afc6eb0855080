/* Stand-in for the platform's com.talbero.framework.esb.eventbus.EventBusTestUtils, which is not in this tree. */
package com.talbero.framework.esb.eventbus;

public class EventBusTestUtils {
}
