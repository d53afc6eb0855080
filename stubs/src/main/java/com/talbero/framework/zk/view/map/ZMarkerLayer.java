/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZMarkerLayer, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.List;

/** A layer of markers. */
public class ZMarkerLayer extends ZLayer {

    private final List<ZMarker> _markers = new ArrayList<>();

    public ZMarkerLayer(String inName) {
        super(inName);
    }

    @Override
    public String getClassName() {
        return "com.talbero.OpenLayers.Layer.Markers";
    }

    public void addMarker(ZMarker inMarker) {
        if (inMarker != null) {
            _markers.add(inMarker);
        }
    }

    public void addMarker(List<? extends ZMarker> inMarkers) {
        if (inMarkers != null) {
            for (ZMarker marker : inMarkers) {
                addMarker(marker);
            }
        }
    }

    public void clearMarkers() {
        _markers.clear();
    }

    public List<ZMarker> getMarkers() {
        return new ArrayList<>(_markers);
    }
}
