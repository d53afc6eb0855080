/* Stand-in for the platform's com.talbero.framework.zk.view.ZkScriptWrapper, which is not in this tree. */
package com.talbero.framework.zk.view;

import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The host element of a client script view. Messages to the client are dispatched on its DOM node
 * as a "zkmessage" CustomEvent (detail = the message text); the client sends messages back as an
 * "onMessage" event with data {type, payload}, handed to the inbound handler (integral numbers as Long).
 */
public class ZkScriptWrapper extends Div {

    public static final String ON_MESSAGE = "onMessage";

    private BiConsumer<String, Object> _inboundHandler;
    private Runnable _detachHandler;

    public ZkScriptWrapper() {
        addEventListener(ON_MESSAGE, (EventListener<Event>) inEvent -> {
            Object data = inEvent.getData();
            if (_inboundHandler != null && data instanceof JSONObject) {
                _inboundHandler.accept((String) ((JSONObject) data).get("type"), withLongs(((JSONObject) data).get("payload")));
            }
        });
    }

    /** The client's value with its integral numbers as Long (ZK reads small ones as Integer), in lists and maps too. */
    private static Object withLongs(Object inValue) {
        if (inValue instanceof Integer || inValue instanceof Short || inValue instanceof Byte) {
            return ((Number) inValue).longValue();
        }
        if (inValue instanceof List) {
            List<Object> values = new ArrayList<>();
            for (Object value : (List<?>) inValue) {
                values.add(withLongs(value));
            }
            return values;
        }
        if (inValue instanceof Map) {
            Map<Object, Object> values = new LinkedHashMap<>();
            ((Map<?, ?>) inValue).forEach((inKey, inEntry) -> values.put(inKey, withLongs(inEntry)));
            return values;
        }
        return inValue;
    }

    public void setInboundHandler(BiConsumer<String, Object> inHandler) {
        _inboundHandler = inHandler;
    }

    public void setDetachHandler(Runnable inHandler) {
        _detachHandler = inHandler;
    }

    /** Sends a message text to the client side of this view (must run in an execution of its desktop). */
    public void send(String inMessage) {
        Clients.evalJavaScript("(function(){var n=document.getElementById('" + getUuid() + "');"
                + "if(n){n.dispatchEvent(new CustomEvent('zkmessage',{detail:" + JSONObject.toJSONString(java.util.Collections.singletonMap("m", inMessage))
                + ".m}));}})();");
    }

    @Override
    public void onPageDetached(Page inPage) {
        super.onPageDetached(inPage);
        if (_detachHandler != null) {
            _detachHandler.run();
        }
    }
}
