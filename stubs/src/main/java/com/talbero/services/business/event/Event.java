/* Stand-in for the platform's com.talbero.services.business.event.Event, which is not in this tree. */
package com.talbero.services.business.event;

public class Event {
}
