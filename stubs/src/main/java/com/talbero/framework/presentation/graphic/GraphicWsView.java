/* Stand-in for the platform's graphic view host (the client side of an AbstractGraphicWsController), which is not in this tree. */
package com.talbero.framework.presentation.graphic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.zk.controller.ZkWebSocketController;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Hosts a graphic variform: a web socket composer of a client script view (the ZkScriptWrapper it returns) that makes
 * the variform's controller, binds it to this host with the opening command's attributes, composes it and, once the
 * client has rendered the view, realizes it (at once outside a ZK execution). Keeps the last message of each type sent
 * and the last context menu asked for, and shows each message type plainly.
 */
public class GraphicWsView extends ZkWebSocketController {

    private final Map<String, Object> _sentData = new LinkedHashMap<>();
    private final Map<String, Label> _labels = new LinkedHashMap<>();
    private Map<String, List<Serializable>> _contextMenuData;
    private AbstractGraphicWsController _controller;
    private String _variformId;

    /** Opens the graphic of inDefinition for inCommand; the controller is set as the command's "controller". */
    public static ZkScriptWrapper open(VariformUiCommand inCommand, VariformUiCommand.Definition inDefinition) {
        GraphicWsView host = new GraphicWsView();
        host._variformId = inDefinition.getId();
        try {
            Constructor<?> constructor = Class.forName(inDefinition.getController()).getDeclaredConstructor();
            constructor.setAccessible(true);
            host._controller = (AbstractGraphicWsController) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make graphic controller " + inDefinition.getController(), e);
        }
        inCommand.setAttribute("controller", host._controller);
        host._controller.setView(host, inCommand.getAttributes());
        ZkScriptWrapper view = new ZkScriptWrapper();
        if (Executions.getCurrent() != null) {
            try {
                host.doAfterCompose(view);
            } catch (Exception e) {
                throw new IllegalStateException("cannot compose graphic " + inDefinition.getId(), e);
            }
            host._controller.viewComposed();
        } else {
            host.setView(view);
            host._controller.viewComposed();
            host.realized();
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

    /** The graphic's variform, whose menu items its context menu offers. */
    @Override
    protected String getVariformId() {
        return _variformId;
    }

    /** The last payload sent as inMethod; null if none. */
    public Object getSentData(String inMethod) {
        return _sentData.get(inMethod);
    }

    public Map<String, List<Serializable>> getContextMenuData() {
        return _contextMenuData;
    }

    @Override
    protected BiConsumer<String, Object> getInboundMessageHandler() {
        return _controller::onInboundMessage;
    }

    /** The client has rendered the view (now on its desktop): pushes from other threads reach it from now on. */
    @Override
    public void realized() {
        Desktop desktop = getView().getDesktop();
        if (desktop != null && !desktop.isServerPushEnabled()) {
            desktop.enableServerPush(true);
        }
        super.realized();
        _controller.realized();
    }

    @Override
    public void dispose() {
        super.dispose();
        _controller.dispose();
    }

    /** Keeps the payload and shows and sends it: in the view's execution, else (server push) in one scheduled on its desktop. */
    @Override
    public void sendData(String inMethod, Object inPayload) {
        _sentData.put(inMethod, inPayload);
        Desktop desktop = getView() == null ? null : getView().getDesktop();
        if (Executions.getCurrent() != null && (desktop == null || Executions.getCurrent().getDesktop() == desktop)) {
            show(inMethod, inPayload);
        } else if (desktop != null && desktop.isAlive() && desktop.isServerPushEnabled()) {
            Executions.schedule(desktop, inEvent -> show(inMethod, inPayload), new Event("onPush", getView()));
        }
    }

    /** A JSON-RPC message text (e.g. from a live update stream) goes as its method and params. */
    @Override
    protected void sendMessage(String inMessage) {
        JsonObject message = JsonParser.parseString(inMessage).getAsJsonObject();
        sendData(message.get("method").getAsString(), message.get("params"));
    }

    private void show(String inMethod, Object inPayload) {
        String json = new Gson().toJson(inPayload);
        _labels.computeIfAbsent(inMethod, k -> {
            Label label = new Label();
            label.setPre(true);
            getView().appendChild(label);
            return label;
        }).setValue(inMethod + ": " + (json.length() > 2000 ? json.substring(0, 2000) + "..." : json));
        getView().send(_controller.createJsonRpcMessage(inMethod, inPayload));
    }

    @Override
    public void showContextMenu(Map<String, List<Serializable>> inContextMenuData, Map<String, Object> inAttributes) {
        _contextMenuData = inContextMenuData;
        if (Executions.getCurrent() != null) {
            super.showContextMenu(inContextMenuData, inAttributes);
        }
    }
}
