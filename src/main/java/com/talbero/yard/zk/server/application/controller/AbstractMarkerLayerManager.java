/*
 * Base for managers whose layer is a marker layer: the constructor creates a ZMarkerLayer named
 * after the manager and adds it to the map at once.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZMarkerLayer;

public abstract class AbstractMarkerLayerManager extends AbstractMapLayerManager {
    protected ZMarkerLayer _layer;


    public AbstractMarkerLayerManager(String inName, ZMap inMap, IMapCommandManager inCommandManager) {
        super(inName, inMap, inCommandManager);
        // The superclass constructor has already set _map, so the new layer can be added to the
        // map straight away.
        _layer = new ZMarkerLayer(inName);
        _map.addLayer(_layer);
    }

    public ZMarkerLayer getLayer(){
        return _layer;
    }
}
