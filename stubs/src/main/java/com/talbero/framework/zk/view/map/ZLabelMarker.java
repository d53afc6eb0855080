/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZLabelMarker, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A marker with a text label next to its icon. */
public class ZLabelMarker extends ZMarker {

    private final String _label;

    public ZLabelMarker(String inId, ZLonLat inLonLat, ZIcon inIcon, String inLabel) {
        super(inId, inLonLat, inIcon);
        _label = inLabel;
    }

    public String getLabel() {
        return _label;
    }
}
