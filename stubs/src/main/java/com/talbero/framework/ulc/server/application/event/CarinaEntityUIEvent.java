/* Stand-in for the platform's com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent, which is not in this tree. */
package com.talbero.framework.ulc.server.application.event;

public class CarinaEntityUIEvent {
}
