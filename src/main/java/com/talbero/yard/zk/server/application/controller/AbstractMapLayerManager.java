/*
 * Base class for managers of one named map layer, holding the map, the layer name and the command
 * manager that subclasses work with.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.zk.view.map.ZControl;
import com.talbero.framework.zk.view.map.ZMap;

import java.util.List;

public abstract class AbstractMapLayerManager {

    protected ZMap _map;
    protected String _name;
    protected IMapCommandManager _cmdMgr;


    public AbstractMapLayerManager(String inName, ZMap inMap, IMapCommandManager inCommandManager)
    {
        _name = inName;
        _map = inMap;
        _cmdMgr = inCommandManager;
    }


    /**
     * Does nothing in this base class; subclasses replace it to redraw their own content.
     */
    public void refresh()
    {
    }

    /**
     * Returns null in this base class, so callers must handle null unless a subclass overrides it.
     */
    protected List<ZControl> getControls() {
        return null;
    }

    public String getName(){
        return _name;
    }

}
