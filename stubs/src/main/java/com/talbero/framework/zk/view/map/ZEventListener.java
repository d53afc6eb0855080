/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZEventListener, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/**
 * A client event a map object listens to. With fireServerEvent the event is sent to the server as
 * an "onMapEvent" on the map, with data {type: eventName, ...}; a client side action is script run first.
 */
public class ZEventListener {

    private final String _eventName;
    private boolean _fireServerEvent;
    private String _clientSideAction;

    public ZEventListener(String inEventName) {
        this(inEventName, false);
    }

    public ZEventListener(String inEventName, boolean inFireServerEvent) {
        _eventName = inEventName;
        _fireServerEvent = inFireServerEvent;
    }

    public String getEventName() {
        return _eventName;
    }

    public boolean isFireServerEvent() {
        return _fireServerEvent;
    }

    public void setFireServerEvent(boolean inFireServerEvent) {
        _fireServerEvent = inFireServerEvent;
    }

    public String getClientSideAction() {
        return _clientSideAction;
    }

    public void setClientSideAction(String inClientSideAction) {
        _clientSideAction = inClientSideAction;
    }
}
