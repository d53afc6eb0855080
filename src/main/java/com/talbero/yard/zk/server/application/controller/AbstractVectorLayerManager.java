/*
 * Base for managers backed by a vector layer, which is created with the manager's name and added
 * to the map in the constructor.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZVectorLayer;

public abstract class AbstractVectorLayerManager extends AbstractMapLayerManager {
    /**
     * Field initializers run after the superclass constructor, so _name already holds inName when
     * this layer is created.
     */
    protected ZVectorLayer _layer = new ZVectorLayer(_name);


    public AbstractVectorLayerManager(String inName, ZMap inMap, IMapCommandManager inCommandManager) {
        super(inName, inMap, inCommandManager);
        _map.addLayer(_layer);
    }

    public ZVectorLayer getLayer(){
        return _layer;
    }
}
