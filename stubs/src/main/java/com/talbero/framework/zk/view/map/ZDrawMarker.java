/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZDrawMarker, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A control placing markers with the given icon on a marker layer. */
public class ZDrawMarker extends ZControl {

    private final ZMarkerLayer _layer;
    private final ZIcon _icon;

    public ZDrawMarker(ZMarkerLayer inLayer, ZIcon inIcon, String inName) {
        super("ZDrawMarker", inName);
        _layer = inLayer;
        _icon = inIcon;
    }

    public ZMarkerLayer getLayer() {
        return _layer;
    }

    public ZIcon getIcon() {
        return _icon;
    }
}
