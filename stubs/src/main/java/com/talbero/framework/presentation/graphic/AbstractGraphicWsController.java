/* Stand-in for the platform's com.talbero.framework.presentation.graphic.AbstractGraphicWsController, which is not in this tree. */
package com.talbero.framework.presentation.graphic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import org.apache.log4j.Logger;
import rx.Observer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Controls a graphic view fed over a web socket. Its life: the view is composed (viewComposed: the controller
 * reads its attributes and builds its model), the client connects (realized: the controller sends the model),
 * messages go both ways - out as JSON-RPC messages ({@link #sendData}), in through {@link #onInboundMessage} to the
 * subclass's handler - and the view goes away (dispose).
 */
public abstract class AbstractGraphicWsController {

    private static final Logger LOGGER = Logger.getLogger(AbstractGraphicWsController.class);

    protected RequestContext _requestContext;
    protected BiConsumer<String, Object> _messageHandler;
    protected Gson _gson;
    private Object _view;
    private final Map<String, Object> _initialAttributes = new LinkedHashMap<>();
    private boolean _realized;

    /** The view (an {@link IGraphicWsView}). */
    public Object getView() {
        return _view;
    }

    /** Binds the controller to its view and to the attributes it was opened with. */
    public void setView(Object inView, Map<String, Object> inAttributes) {
        _view = inView;
        if (inAttributes != null) {
            _initialAttributes.putAll(inAttributes);
        }
    }

    /** The attributes the view was opened with (the opening command's: "parent", "source", ...). */
    public Map<String, Object> getInitialAttributes() {
        return _initialAttributes;
    }

    /** The attributes the controller exposes to the view: those it was opened with. */
    public Map<String, Object> getExposedAttributes() {
        return _initialAttributes;
    }

    /** The view is composed: the request context is taken from the current request. */
    public void viewComposed() {
        if (_requestContext == null) {
            _requestContext = PresentationContextUtils.getRequestContext();
        }
    }

    /** The client has connected; data may be sent from now on. */
    public void realized() {
        _realized = true;
    }

    public boolean isRealized() {
        return _realized;
    }

    /** Handles a message from the client: (message type, payload). */
    protected abstract BiConsumer<String, Object> getInboundMessageHandler();

    /** A message came from the client. */
    public void onInboundMessage(String inMessageType, Object inPayload) {
        getInboundMessageHandler().accept(inMessageType, inPayload);
    }

    protected Gson getGson() {
        if (_gson == null) {
            _gson = new Gson();
        }
        return _gson;
    }

    /** The JSON-RPC 2.0 notification calling inMethod with inParams. */
    protected String createJsonRpcMessage(String inMethod, Object inParams) {
        JsonObject message = new JsonObject();
        message.addProperty("jsonrpc", "2.0");
        message.addProperty("method", inMethod);
        message.add("params", getGson().toJsonTree(inParams));
        return message.toString();
    }

    /** Sends inData to the client as the message inMessageType. */
    protected void sendData(String inMessageType, Object inData) {
        if (_view instanceof IGraphicWsView) {
            ((IGraphicWsView) _view).sendData(inMessageType, inData);
        } else {
            LOGGER.warn("no view to send " + inMessageType + " to");
        }
    }

    /** Sends a message made by {@link #createJsonRpcMessage}. */
    private void send(String inMessage) {
        JsonObject message = JsonParser.parseString(inMessage).getAsJsonObject();
        sendData(message.get("method").getAsString(), message.get("params"));
    }

    /** An observer sending each message it gets to the client (for streams of ready-made messages). */
    protected Observer<String> getObserver() {
        return new Observer<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable inError) {
                LOGGER.error("stream to the view failed", inError);
            }

            @Override
            public void onNext(String inMessage) {
                send(inMessage);
            }
        };
    }

    /** The view went away: nothing more is sent. */
    public void dispose() {
        _realized = false;
        _view = null;
    }
}
