/*
 * Base for managers that draw a node-and-edge network on the map. The constructor builds a
 * ZNetwork from the three styles and three control titles and adds it to the map, and refresh
 * redraws it in a fixed order.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZNetwork;
import com.talbero.framework.zk.view.map.ZStyle;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNetworkManager extends AbstractMapLayerManager {
    protected ZNetwork _network;


    public AbstractNetworkManager(String inName, ZMap inMap, IMapCommandManager inCommandManager, String inEdgeCtrlTitle, String inNodeCtrlTitle, String inMoveNodeCtrlTitle,
                                  @NotNull ZStyle inNodeStyle, @NotNull ZStyle inEdgeStyle, @NotNull ZStyle inDirectionStyle) {
        super(inName, inMap, inCommandManager);

        // _name was set by the superclass constructor just before, so the network carries the
        // manager's name.
        _network = new ZNetwork(_name, inNodeStyle, inEdgeStyle, inDirectionStyle, inEdgeCtrlTitle, inNodeCtrlTitle, inMoveNodeCtrlTitle);
        _map.addNetwork(_network);
    }

    @Override
    public void refresh() {
        // Edges are redrawn first, then nodes, then directions; all three steps are empty here,
        // and subclasses fill in the ones they need.
        refreshEdges();
        refreshNodes();
        refreshDirections();
    }

    public void refreshNodes()
    {

    }

    public void refreshEdges()
    {

    }

    protected void refreshDirections()
    {

    }

    public ZNetwork getNetwork() {
        return _network;
    }



}
