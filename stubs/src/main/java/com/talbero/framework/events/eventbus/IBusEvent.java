/* Stand-in for the platform's com.talbero.framework.events.eventbus.IBusEvent, which is not in this tree. */
package com.talbero.framework.events.eventbus;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;

/** An event on the event bus: what happened (its type) to which entity, by whom, with the changed field values. */
public interface IBusEvent extends ValueHolder {
    String getEventType();

    String getPrimaryEntityName();

    UserContext getUserContext();
}
