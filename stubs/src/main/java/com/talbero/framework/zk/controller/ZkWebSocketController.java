/* Stand-in for the platform's com.talbero.framework.zk.controller.ZkWebSocketController, which is not in this tree. */
package com.talbero.framework.zk.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Composer;
import rx.Observer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Composer of a client script view (a ZkScriptWrapper): messages go to the client as JSON-RPC
 * texts {"jsonrpc":"2.0","method":type,"params":payload}; messages from the client reach
 * getInboundMessageHandler(). realized() runs once the client has rendered the view, dispose()
 * when the view leaves its page.
 */
public class ZkWebSocketController implements Composer<ZkScriptWrapper>, IGraphicWsView {

    private static final Logger LOGGER = Logger.getLogger(ZkWebSocketController.class);
    private static final String ON_REALIZED = "onRealized";
    public static final String ON_CONTEXT_MENU = "onContextMenu";

    protected RequestContext _requestContext;
    protected Session _zkSession;
    private ZkScriptWrapper _view;
    private Desktop _desktop;
    private Map<String, Object> _initialAttributes = Collections.emptyMap();
    private final Map<String, Object> _exposedAttributes = new HashMap<>();
    private volatile boolean _realized;
    private Gson _gson;

    @Override
    @SuppressWarnings("unchecked")
    public void doAfterCompose(ZkScriptWrapper inView) throws Exception {
        _view = inView;
        _desktop = inView.getDesktop();
        _requestContext = ZkRequestContextFactory.currentZkRequestContext();
        _zkSession = Sessions.getCurrent();
        Execution exec = Executions.getCurrent();
        if (exec != null && exec.getArg() != null) {
            _initialAttributes = Collections.unmodifiableMap(new HashMap<String, Object>((Map<String, Object>) exec.getArg()));
            _exposedAttributes.putAll(_initialAttributes);
        }
        inView.setInboundHandler((inType, inPayload) -> getInboundMessageHandler().accept(inType, inPayload));
        inView.setDetachHandler(this::dispose);
        inView.addEventListener(ON_REALIZED, inEvent -> realized());
        Events.echoEvent(ON_REALIZED, inView, null);
    }

    /** The client has rendered the view: pushes from other threads are enabled from now on. */
    public void realized() {
        if (_desktop != null && !_desktop.isServerPushEnabled()) {
            _desktop.enableServerPush(true);
        }
        _realized = true;
    }

    public void dispose() {
        _realized = false;
    }

    public boolean isRealized() {
        return _realized;
    }

    public ZkScriptWrapper getView() {
        return _view;
    }

    /** Binds the composer to its view outside a ZK execution (no client yet: the caller realizes it). */
    protected void setView(ZkScriptWrapper inView) {
        _view = inView;
    }

    /** The arguments the view was created with, as they were then. */
    public Map<String, Object> getInitialAttributes() {
        return _initialAttributes;
    }

    /** The attributes shared with the view (starting with its creation arguments). */
    public Map<String, Object> getExposedAttributes() {
        return _exposedAttributes;
    }

    public void setWidth(String inWidth) {
        _view.setWidth(inWidth);
    }

    public void setHeight(String inHeight) {
        _view.setHeight(inHeight);
    }

    /** Handles a message from the client (type, payload); this default logs it. */
    protected BiConsumer<String, Object> getInboundMessageHandler() {
        return (inType, inPayload) -> LOGGER.warn("unhandled client message " + inType);
    }

    protected Gson getGson() {
        if (_gson == null) {
            _gson = new Gson();
        }
        return _gson;
    }

    /** The JSON-RPC text carrying the payload as the params of the method. */
    public String createJsonRpcMessage(String inMethod, Object inPayload) {
        JsonObject message = new JsonObject();
        message.addProperty("jsonrpc", "2.0");
        message.addProperty("method", inMethod);
        message.add("params", getGson().toJsonTree(inPayload));
        return message.toString();
    }

    public void sendData(String inMethod, Object inPayload) {
        sendMessage(createJsonRpcMessage(inMethod, inPayload));
    }

    /** Sends a message text to the client, from the desktop's execution or (server push) from any thread. */
    protected void sendMessage(final String inMessage) {
        Execution current = Executions.getCurrent();
        if (current != null && current.getDesktop() == _desktop) {
            _view.send(inMessage);
        } else if (_desktop != null && _desktop.isAlive() && _desktop.isServerPushEnabled()) {
            Executions.schedule(_desktop, inEvent -> _view.send(inMessage), new Event("onPush", _view));
        } else {
            LOGGER.debug("view not reachable, message dropped");
        }
    }

    /** An observer sending each message text it is given to the client. */
    public Observer<String> getObserver() {
        return new Observer<String>() {
            @Override
            public void onNext(String inMessage) {
                sendMessage(inMessage);
            }

            @Override
            public void onError(Throwable inError) {
                LOGGER.error("message stream failed", inError);
            }

            @Override
            public void onCompleted() {
            }
        };
    }

    /**
     * Asks for the context menu of the selected entities (entity name to keys): posts
     * "onContextMenu" to the view with data {contextMenuData, attributes}.
     */
    public void showContextMenu(Map<String, List<Serializable>> inContextMenuData, Map<String, Object> inAttributes) {
        Map<String, Object> data = new HashMap<>();
        data.put("contextMenuData", inContextMenuData);
        data.put("attributes", inAttributes);
        Events.postEvent(new Event(ON_CONTEXT_MENU, _view, data));
    }
}
