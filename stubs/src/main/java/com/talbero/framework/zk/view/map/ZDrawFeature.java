/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZDrawFeature, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A control drawing new features on a vector layer with a sketch handler (point, path, polygon...). */
public class ZDrawFeature extends ZControl {

    private final ZVectorLayer _layer;
    private String _handler;

    public ZDrawFeature(ZVectorLayer inLayer, String inName) {
        super("ZDrawFeature", inName);
        _layer = inLayer;
    }

    public ZVectorLayer getLayer() {
        return _layer;
    }

    public String getHandler() {
        return _handler;
    }

    public void setHandler(String inHandler) {
        _handler = inHandler;
    }
}
