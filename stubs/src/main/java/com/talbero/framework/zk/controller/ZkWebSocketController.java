/* Stand-in for the platform's com.talbero.framework.zk.controller.ZkWebSocketController, which is not in this tree. */
package com.talbero.framework.zk.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import org.apache.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Composer;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import rx.Observer;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

    protected RequestContext _requestContext;
    protected Session _zkSession;
    private ZkScriptWrapper _view;
    private Desktop _desktop;
    private Map<String, Object> _initialAttributes = Collections.emptyMap();
    private final Map<String, Object> _exposedAttributes = new HashMap<>();
    private volatile boolean _realized;
    private Gson _gson;
    private Menupopup _contextMenu;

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
     * Shows the context menu of the selected entities (entity name to keys) at the pointer. Its items are the view's
     * variform's {@code <menuitem entity="PosSection" label="Section Views" command="beanName" viewType="PLAN"/>} of
     * each selected entity (any attribute besides entity, label and command sets that property of the command); an item
     * named for several selected entities is shown once, acting on all their keys. A chosen item runs its command with
     * the keys as its source and inAttributes as its attributes.
     */
    public void showContextMenu(Map<String, List<Serializable>> inContextMenuData, Map<String, Object> inAttributes) {
        Map<String, Element> items = new LinkedHashMap<>();
        Map<String, List<Serializable>> keys = new HashMap<>();
        for (Map.Entry<String, List<Serializable>> entry : inContextMenuData.entrySet()) {
            for (Element item : getContextMenuItems(entry.getKey())) {
                items.putIfAbsent(item.getAttribute("label"), item);
                keys.computeIfAbsent(item.getAttribute("label"), k -> new ArrayList<>()).addAll(entry.getValue());
            }
        }
        if (_contextMenu != null) {
            _contextMenu.detach();
        }
        _contextMenu = new Menupopup();
        for (Map.Entry<String, Element> item : items.entrySet()) {
            Menuitem menuitem = new Menuitem(item.getKey());
            menuitem.addEventListener(Events.ON_CLICK, inEvent -> runContextMenuItem(item.getValue(), keys.get(item.getKey()), inAttributes));
            _contextMenu.appendChild(menuitem);
        }
        if (items.isEmpty()) {
            LOGGER.debug("no context menu items for " + inContextMenuData.keySet());
            return;
        }
        _contextMenu.setPage(_view.getPage() != null ? _view.getPage() : Executions.getCurrent().getDesktop().getFirstPage());
        _contextMenu.open(_view, "at_pointer");
    }

    /** The context menu shown last (null if none). */
    public Menupopup getContextMenu() {
        return _contextMenu;
    }

    /** The id of the variform whose menu items the context menu offers: the "variformId" the view was created with. */
    protected String getVariformId() {
        return (String) _exposedAttributes.get("variformId");
    }

    /** The menu items of the view's variform acting on entity inEntityName. */
    private List<Element> getContextMenuItems(String inEntityName) {
        List<Element> items = new ArrayList<>();
        String variformId = getVariformId();
        try (InputStream in = variformId == null ? null : ZkWebSocketController.class.getClassLoader().getResourceAsStream("variforms/" + variformId + ".xml")) {
            if (in != null) {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("menuitem");
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (inEntityName.equals(((Element) nodes.item(i)).getAttribute("entity"))) {
                        items.add((Element) nodes.item(i));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad variform definition " + variformId, e);
        }
        return items;
    }

    /** Runs the command of a chosen menu item on inKeys. */
    private void runContextMenuItem(Element inItem, List<Serializable> inKeys, Map<String, Object> inAttributes) {
        IBaseCommand command = (IBaseCommand) PortalApplicationContext.getBean(inItem.getAttribute("command"));
        BeanWrapper properties = new BeanWrapperImpl(command);
        NamedNodeMap itemAttributes = inItem.getAttributes();
        for (int i = 0; i < itemAttributes.getLength(); i++) {
            String name = itemAttributes.item(i).getNodeName();
            if (!"entity".equals(name) && !"label".equals(name) && !"command".equals(name)) {
                properties.setPropertyValue(name, itemAttributes.item(i).getNodeValue());
            }
        }
        command.setSource(new ArrayList<>(inKeys));
        inAttributes.forEach(command::setAttribute);
        command.execute();
    }
}
