/* Stand-in for the platform's com.talbero.framework.esb.eventbus.EventBusTestUtils, which is not in this tree. */
package com.talbero.framework.esb.eventbus;

/** Lets tests switch the distribution of bus events to the event bus processors off and on. */
public class EventBusTestUtils {
    private static volatile boolean _eventDistribution = true;

    private EventBusTestUtils() {
    }

    public static void setEventDistribution(boolean inOn) {
        _eventDistribution = inOn;
    }

    public static boolean isEventDistribution() {
        return _eventDistribution;
    }
}
