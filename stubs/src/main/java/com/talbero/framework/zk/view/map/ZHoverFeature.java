/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZHoverFeature, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.List;

/** A control highlighting the features of the given layers under the pointer. */
public class ZHoverFeature extends ZControl {

    private final List<ZLayer> _layers = new ArrayList<>();

    public ZHoverFeature(String inName) {
        super("ZHoverFeature", inName);
    }

    public void addLayers(List<ZLayer> inLayers) {
        _layers.addAll(inLayers);
    }

    public List<ZLayer> getLayers() {
        return _layers;
    }
}
