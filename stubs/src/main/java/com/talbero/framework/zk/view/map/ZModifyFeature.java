/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZModifyFeature, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A control modifying features of a vector layer in a mode (e.g. "ROTATEDRAG"). */
public class ZModifyFeature extends ZControl {

    private final ZVectorLayer _layer;
    private final String _mode;

    public ZModifyFeature(ZVectorLayer inLayer, String inName, String inMode) {
        super("ZModifyFeature", inName);
        _layer = inLayer;
        _mode = inMode;
    }

    public ZVectorLayer getLayer() {
        return _layer;
    }

    public String getMode() {
        return _mode;
    }
}
