/* Stand-in for the platform's com.talbero.framework.presentation.graphic.IGraphicWsView, which is not in this tree. */
package com.talbero.framework.presentation.graphic;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The client side of a graphic view fed over a web socket: its size, the messages sent to it, its menus. */
public interface IGraphicWsView {

    void setWidth(String inWidth);

    void setHeight(String inHeight);

    /** Sends the client a JSON-RPC message calling inMethod with inPayload. */
    void sendData(String inMethod, Object inPayload);

    /** Shows a context menu for the selected entities (by category) with the given command attributes. */
    void showContextMenu(Map<String, List<Serializable>> inContextMenuData, Map<String, Object> inAttributes);

    /** Tells the session's other views that the shared model of type inEventType changed (a UI event with that type as source). */
    default void notifySharedModelChange(String inEventType) {
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(new CarinaUIEvent(inEventType));
    }
}
