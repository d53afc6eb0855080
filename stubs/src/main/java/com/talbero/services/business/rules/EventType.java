/* Stand-in for the platform's com.talbero.services.business.rules.EventType, which is not in this tree. */
package com.talbero.services.business.rules;

public class EventType {
}
