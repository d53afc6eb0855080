/* Stand-in for the platform's graphic view host (the client side of an AbstractGraphicWsController), which is not in this tree. */
package com.talbero.framework.presentation.graphic;

import com.google.gson.Gson;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Label;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts a graphic variform: makes its controller (the variform's controller class), binds it to this view with the
 * opening command's attributes, composes it and, once the client has rendered the view, realizes it. Keeps the last
 * message of each type sent to it and the last context menu asked for, and shows each message type plainly.
 */
public class GraphicWsView extends ZkScriptWrapper implements IGraphicWsView {

    private final Map<String, Object> _sentData = new LinkedHashMap<>();
    private final Map<String, Label> _labels = new LinkedHashMap<>();
    private Map<String, List<Serializable>> _contextMenuData;
    private AbstractGraphicWsController _controller;

    /** Opens the graphic of inDefinition for inCommand; the controller is set as the command's "controller". */
    public static GraphicWsView open(VariformUiCommand inCommand, VariformUiCommand.Definition inDefinition) {
        GraphicWsView view = new GraphicWsView();
        try {
            Constructor<?> constructor = Class.forName(inDefinition.getController()).getDeclaredConstructor();
            constructor.setAccessible(true);
            view._controller = (AbstractGraphicWsController) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make graphic controller " + inDefinition.getController(), e);
        }
        inCommand.setAttribute("controller", view._controller);
        view._controller.setView(view, inCommand.getAttributes());
        view.setInboundHandler(view._controller::onInboundMessage);
        view.setDetachHandler(view._controller::dispose);
        view._controller.viewComposed();
        if (Executions.getCurrent() != null) {
            view.addEventListener("onRealized", inEvent -> view._controller.realized());
            Events.echoEvent("onRealized", view, null);
        } else {
            view._controller.realized();
        }
        return view;
    }

    /** Whether inDefinition names a graphic controller. */
    public static boolean isGraphic(VariformUiCommand.Definition inDefinition) {
        try {
            return inDefinition.getController() != null
                    && AbstractGraphicWsController.class.isAssignableFrom(Class.forName(inDefinition.getController()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public AbstractGraphicWsController getController() {
        return _controller;
    }

    /** The last payload sent as inMethod; null if none. */
    public Object getSentData(String inMethod) {
        return _sentData.get(inMethod);
    }

    public Map<String, List<Serializable>> getContextMenuData() {
        return _contextMenuData;
    }

    @Override
    public void sendData(String inMethod, Object inPayload) {
        _sentData.put(inMethod, inPayload);
        if (Executions.getCurrent() == null) {
            return;
        }
        String json = new Gson().toJson(inPayload);
        _labels.computeIfAbsent(inMethod, k -> {
            Label label = new Label();
            label.setPre(true);
            appendChild(label);
            return label;
        }).setValue(inMethod + ": " + (json.length() > 2000 ? json.substring(0, 2000) + "..." : json));
        send(_controller.createJsonRpcMessage(inMethod, inPayload));
    }

    @Override
    public void showContextMenu(Map<String, List<Serializable>> inContextMenuData, Map<String, Object> inAttributes) {
        _contextMenuData = inContextMenuData;
    }
}
