/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZMarker, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** An icon placed at a position on a marker layer. */
public class ZMarker {

    private final String _id;
    private final ZLonLat _lonLat;
    private final ZIcon _icon;

    public ZMarker(String inId, ZLonLat inLonLat, ZIcon inIcon) {
        _id = inId;
        _lonLat = inLonLat;
        _icon = inIcon;
    }

    public String getId() {
        return _id;
    }

    public ZLonLat getLonLat() {
        return _lonLat;
    }

    public ZIcon getIcon() {
        return _icon;
    }
}
