/*
 * Keeps a ZK map network of yard graph vertices and paths in step with the yard model held by the
 * yard business facade, and turns drawing and dragging on the map into dialogs or direct updates.
 * The constructor loads paths before vertices, so the node-to-edge id maps that each node is built
 * from are already filled, then adds bin paths and berth-marker links for the PRIMARY graph. One
 * listener on the map dispatches each browser event by its type. Added nodes and edges open
 * dialogs through the command manager, whose close listeners reload the network from the facade,
 * while moved vertices and paths are written straight back. Coordinates pass through
 * MapReferencePoints between map units and centimetre yard coordinates, and the static helpers can
 * build vectors into any supplied network and maps, optionally leaving them in centimetres.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZLineString;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZNetwork;
import com.talbero.framework.zk.view.map.ZNetworkEdge;
import com.talbero.framework.zk.view.map.ZNetworkNode;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.framework.zk.view.map.ZStyle;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.presentation.YardEditorVectorTypeFactory;
import com.talbero.yard.presentation.YardEditorViewFilter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * The network name decides the graph: "rtgPath" edits the RTG graph in dark red, and any other
 * name edits the PRIMARY graph in black.
 */
public class YardEditorNetworkManager extends AbstractNetworkManager {

	/**
	 * Decides which optional vector kinds are built, namely bin paths, berth-marker links and bin
	 * connection points; it is consulted on every refresh, so a filter set through
	 * setEditorViewFilter applies from the next reload.
	 */
	private YardEditorViewFilter _editorViewFilter;

	public YardEditorNetworkManager(String inName, ZMap inMap, MapReferencePoints inReferencePoints,
									Serializable inYardModelGkey, IMapCommandManager inCommandManager, boolean inIsVisible) {
		// The translator and styles come from static methods because instance methods cannot be
		// called in the arguments of super(...); the styles depend only on the network name.
		super(inName, inMap, inCommandManager,
				getTranslator().getMessage(YardPropertyKeys.TOOLTIP_DRAW_YARD_PATH),
				getTranslator().getMessage(YardPropertyKeys.TOOLTIP_DRAW_YARD_VERTEX),
				getTranslator().getMessage(YardPropertyKeys.TOOLTIP_MOVE_YARD_VERTEX),
				getNodeStyle(inName), getEdgeStyle(inName), getDirectionStyle(inName));

    	_isVisible = inIsVisible;
		// Only "rtgPath" selects the RTG graph; every other name loads PRIMARY, the only graph
		// that also gets bin paths and berth-marker links.
		if ("rtgPath".equals(inName)) {
			_graphName = "RTG";
		} else {
			_graphName = "PRIMARY";
		}
		_yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		_userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
		_referencePoints = inReferencePoints;
		_yardModelGkey = inYardModelGkey;
        _network.addEventListener(new ZEventListener("featureadded", true));
        _network.addEventListener(new ZEventListener("afterfeaturemodified", true));
        _network.addEventListener(new ZEventListener("sketchstarted", true));
        _network.addNetworkEventListener(new ZEventListener("visibilitychanged", true));

		_editorViewFilter = new YardEditorViewFilter();

		// The cast requires the command manager to be a YardEditorCommandManager. Without basic
		// yard data nothing is loaded and the network starts empty. Paths come first so the
		// start/end edge maps are filled when vertex nodes are created from them, and berth-marker
		// links look up vertex nodes in the node layer, so they must follow the vertices.
		if (((YardEditorCommandManager) _cmdMgr).isBasicYardDataSet()) {
			addYardPathVectors(_userContext, _referencePoints, _yardBizFacade, _network, _yardModelGkey,
					_graphName, _nodeStartEdgeMap, _nodeEndEdgeMap, getTranslator(), Boolean.FALSE);
			addYardVertexVectors(_userContext, _referencePoints, _yardBizFacade, _network, _yardModelGkey,
					_graphName, _nodeStartEdgeMap, _nodeEndEdgeMap, Boolean.FALSE);
			if ("PRIMARY".equals(_graphName)) {
				addYardBinPathVectors(_userContext, _referencePoints, _yardBizFacade, _network, _yardModelGkey,
						_nodeStartEdgeMap, _nodeEndEdgeMap, getTranslator(), Boolean.FALSE);
				addBerthMarkerPathVectors();
			}
			if (_drawEdgeControlActivated) {
				addConnectionPointsToModel();
			}
		}
		// A single listener on the whole map receives every map event, including those meant for
		// other networks, so each handler filters again by feature class, control name or network
		// name.
		_map.addEventListener("onMapEvent", new EventListener() {
	                public void onEvent(Event inEvent) throws Exception {
	            		JSONObject event = (JSONObject) inEvent.getData();
	            		if("featureadded".equals(event.get("type"))) {
            				onFeatureAdded(event);
            			}
	            		else if("afterfeaturemodified".equals(event.get("type"))) {
	            			onFeatureModified(event);
	            		}
	            		else if ("controlactivated".equals(event.get("type"))){
							onControlActivated(event);
	            		}
						else if ("controldeactivated".equals(event.get("type"))){
							onControlDeactivated(event);
						}
						else if ("visibilitychanged".equals(event.get("type"))) {
	            			onVisibilityChanged(event);
	            		}
	                }
	            });
	}

	/**
	 * Resolved from the current ZK request on every call, so it must run inside a request; being
	 * static, it can be used in the super(...) arguments above.
	 */
	private static MessageTranslator getTranslator() {
		return ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
	}

	/**
	 * Clears and reloads only the vertex nodes, adding bin connection points while the draw-edge
	 * control is on. Each node takes its edge id lists from the current maps, so when both sides
	 * change, refreshEdges should run first; updateNetwork then pushes the result to the map.
	 */
	public void refreshNodes() {
		super.refreshNodes();
		_network.clearNodes();
		addYardVertexVectors(_userContext, _referencePoints, _yardBizFacade, _network, _yardModelGkey,
				_graphName, _nodeStartEdgeMap, _nodeEndEdgeMap, Boolean.FALSE);
		if (_drawEdgeControlActivated) {
			addConnectionPointsToModel();
		}
		_map.updateNetwork(_network);
	}

	/**
	 * Clears and reloads the edges. Bin paths and berth-marker links are added only for PRIMARY
	 * and only when the view filter asks for them. Berth-marker links join vertex nodes found in
	 * the node layer at this moment, and every reload appends the edge ids to the node-to-edge
	 * maps again.
	 */
	public void refreshEdges() {
		super.refreshEdges();
		_network.clearEdges();
		addYardPathVectors(_userContext, _referencePoints, _yardBizFacade, _network, _yardModelGkey,
				_graphName, _nodeStartEdgeMap, _nodeEndEdgeMap, getTranslator(), Boolean.FALSE);
		if ("PRIMARY".equals(_graphName)) {
			if (isVectorRequired(YardEditorVectorTypeFactory.YARD_BIN_PATH)) {
				addYardBinPathVectors(_userContext, _referencePoints, _yardBizFacade, _network, _yardModelGkey,
						_nodeStartEdgeMap, _nodeEndEdgeMap, getTranslator(), Boolean.FALSE);
			}
			if (isVectorRequired(YardEditorVectorTypeFactory.BERTH_MARKER_PATH)) {
				addBerthMarkerPathVectors();
			}
		}
		_map.updateNetwork(_network);
	}

	/**
	 * Replaces the pending drawn endpoints and the node-to-edge id lists with empty maps before
	 * the superclass refresh runs; this is the only place in the class, apart from the field
	 * initializers, that empties them.
	 */
	public void refresh() {
		_unSavedNodes = new HashMap<>();
		_unSavedNodeIntersectedEdges = new HashMap<>();
		_nodeStartEdgeMap = new HashMap<>();
		_nodeEndEdgeMap = new HashMap<>();
		super.refresh();
	}

	/**
	 * Returns style definition for network node
	 * @param inName Name of the network
	 * @return Style definition
	 */
	protected static ZStyle getNodeStyle(String inName) {
		// Node colour follows the network name, and the radius is not fixed but computed per
		// feature in the browser by the context function below.
		ZStyle style = ZVector.getStyle("default");
		if ("rtgPath".equals(inName)) {
			style.setAttribute("strokeColor", "#800000");
			style.setAttribute("fillColor", "#800000");
		}
		else {
			style.setAttribute("strokeColor", "#000000");
			style.setAttribute("fillColor", "#000000");
		}
		style.setAttribute("strokeWidth", "3");
		style.setAttribute("pointRadius", "${getPointRadius}");
		// The radius grows with zoom: at zoom 9 of 20 levels it is round(15 * 10 / 20) =
		// round(7.5) = 8, and a feature outside a layer gets 4.
		style.setContextAttribute("getPointRadius", "if (feature.layer) { " +
				"  var zoom = feature.layer.map.getZoom() + 1; " +
				"  var maxZoom = feature.layer.map.numZoomLevels; " +
				"  var pointRadius = Math.round((15 * zoom/maxZoom)); " +
				"  return pointRadius;" +
				"} else return 4;");

		return style;
	}

	/**
	 * Returns style definition for a network edge
	 * @param inName Name of the network
	 * @return Style definition
	 */
	protected static ZStyle getEdgeStyle(String inName) {
		ZStyle style = ZVector.getStyle("default");
		if ("rtgPath".equals(inName)) {
			style.setAttribute("strokeColor", "#800000");
		} else {
			style.setAttribute("strokeColor", "#000000");
		}
		style.setAttribute("strokeWidth", "3");
		return style;
	}

	/**
	 * Returns style definition for arrows indicating the direction of a edge
	 * @param inName Name of the network
	 * @return Style definition
	 */
	protected static ZStyle getDirectionStyle(String inName) {
		ZStyle style = ZVector.getStyle("default");
		if ("rtgPath".equals(inName)) {
			style.setAttribute("strokeColor", "#800000");
		}
		else {
			style.setAttribute("strokeColor", "#000000");
		}
		style.setAttribute("strokeWidth", "3");
		style.setAttribute("arrowWidth", "${getArrowWidth}");
		style.setAttribute("arrowLength", "${getArrowLength}");
		// The arrow length and width use the same expression scaled by 60, so arrows grow
		// together: at zoom 9 of 20 levels both are round(60 * 10 / 20) = 30, and a feature
		// outside a layer gets 8.
		style.setContextAttribute("getArrowLength", "if (feature.layer) { " +
				"  var zoom = feature.layer.map.getZoom() + 1; " +
				"  var maxZoom = feature.layer.map.numZoomLevels; " +
				"  var arrowLength = Math.round((60 * zoom/maxZoom)); " +
				"  return arrowLength;" +
				"} else return 8;");
		style.setContextAttribute("getArrowWidth", "if (feature.layer) { " +
				"  var zoom = feature.layer.map.getZoom() + 1; " +
				"  var maxZoom = feature.layer.map.numZoomLevels; " +
				"  var arrowWidth = Math.round((60 * zoom/maxZoom)); " +
				"  return arrowWidth;" +
				"} else return 8;");
		return style;
	}

	/**
	 * Returns an AbstractCarinaEventListener for refresh network model
	 * @return listener
	 */
	private AbstractCarinaEventListener getNetworkRefreshListener() {
		// Used as the close listener of path dialogs, so closing the dialog rebuilds the whole
		// network from the stored model.
		return new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				refresh();
			}
		};
	}

	/**
	 * Returns an AbstractCarinaEventListener for refreshing the network model and the Null Vertices table
	 * @return listener
	 */
	private AbstractCarinaEventListener getNetworkAndNullVerticesTableRefreshListener() {
		// Used when the vertex dialog closes: the network reloads first, then the null spatial
		// vertices table is refreshed through its command.
		return new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				refresh();
				_cmdMgr.executeCommand("refreshNullSpatialVerticesTableCommand");
			}
		};
	}

	/**
	 * Adds the vector for this event in the network
	 * @param inEvent JSON event object that contains the vector
	 */
	private void onFeatureAdded(JSONObject inEvent) {
 		// An event without a feature is logged and dropped; only network node and edge features go
 		// on, and anything else is ignored here.
 		if(inEvent.get("feature") == null) {
 			LOGGER.error("Event object does not contain a valid feature!");
 			return;
 		}
 		
 		JSONObject feature = (JSONObject) inEvent.get("feature");
 		if("GeometricNet.Feature.Vector.Node".equals(feature.get("CLASS_NAME")) || 
 				"GeometricNet.Feature.Vector.Edge".equals(feature.get("CLASS_NAME"))) {
 			onNetworkFeatureAdded(feature);	 			
 		}
	}

	/**
	 * Acts only on visibility events of a network whose name matches this manager. Showing the RTG
	 * network hides the yard path layer, and showing the PRIMARY network hides the RTG layer, so
	 * both are not shown at once; hiding triggers no swap, but the display button is reset either
	 * way.
	 */
	private void onVisibilityChanged(JSONObject inEvent) {
		JSONObject eventSource = (JSONObject) inEvent.get("object");
		if (eventSource != null && "com.talbero.GeometricNet.Network".equals(eventSource.get("CLASS_NAME"))) {
			String networkName = (String) eventSource.get("name");
			if (getName().equals(networkName)) {
				JSONObject attributes = (JSONObject) eventSource.get("attributes");
				_isVisible = (Boolean) attributes.get("visibility");
				if (_isVisible) {
					if (_graphName.equals("RTG")) {
						_cmdMgr.executeCommand("hideYardPathLayerCommand");
					} else if (_graphName.equals("PRIMARY")) {
						_cmdMgr.executeCommand("hideRtgPathLayerCommand");
					}
				}
				_cmdMgr.executeCommand("resetDisplayButtonCommand");
			}
		}
	}

	/**
	 * Handles the drawing of a new vector in the map
	 * @param inFeature The vector to be added
	 */
    private void onNetworkFeatureAdded(JSONObject inFeature) {
    	// Only a visible network reacts to drawing, so an invisible manager listening on the same
    	// map ignores the new feature.
    	if (isVisible()) {
    		if("GeometricNet.Feature.Vector.Node".equals(inFeature.get("CLASS_NAME"))) {
    			onNetworkNodeAdded(inFeature);
    		}
    		else if("GeometricNet.Feature.Vector.Edge".equals(inFeature.get("CLASS_NAME"))) {
    			onNetworkEdgeAdded(inFeature);
    		}
    	}
	}

    /**
     * Handles the drawing of a new node in the map
     * @param inFeature The vector to be added
     */
    private void onNetworkNodeAdded(JSONObject inFeature) {
		// The node is added locally before the check so it stays drawn while an edge is in
		// progress; an endpoint of such an edge is only remembered, and any other node opens the
		// vertex dialog.
		ZNetworkNode newNode = new ZNetworkNode(inFeature);
		_network.addNode(newNode);
		if (checkPathInProgress(inFeature)) {
			return;
		}
    	JSONObject featureAttributes = (JSONObject) inFeature.get("attributes");
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		// The dialog receives the location in yard centimetres, the graph name and the edges the
		// new node cut, as reported by the client.
		Point pointCm = _referencePoints.convertPointToYardCoordinate(geometry);
		IBaseCommand command = _cmdMgr.buildCommand("openYardVertexCommand");
		command.setAttribute("yardModelGkey", _yardModelGkey);
		command.setAttribute(GraphField.GRV_LOCATION.getFieldId(), pointCm);
		command.setAttribute(GraphField.GRG_NAME.getFieldId(), _graphName);
        command.setAttribute("edgesIntersected", featureAttributes.get("edgesIntersected"));
		command.setAttribute("closeListener", getNetworkAndNullVerticesTableRefreshListener());
		_cmdMgr.executeCommand(command);

    }

	/**
	 * Marks a drawn node as an endpoint of an edge being drawn. Start edges win over end edges, so
	 * a node with both is stored only as the start node. A later endpoint overwrites the same key,
	 * so only the latest start and end are kept until refresh() replaces the maps.
	 */
	private boolean checkPathInProgress(JSONObject inFeature) {
    	boolean isPathInProgress = false;
		JSONObject featureAttributes = (JSONObject) inFeature.get("attributes");
		JSONArray nodeIntersectedEdges = (JSONArray) featureAttributes.get("edgesIntersected");
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		Geometry vertex = _referencePoints.convertPointToYardCoordinate(geometry);
		JSONArray startEdges = (JSONArray) inFeature.get("startEdges");
		JSONArray endEdges = (JSONArray) inFeature.get("endEdges");
		if (startEdges != null && !startEdges.isEmpty()) {
			isPathInProgress = true;
			_unSavedNodes.put("startNode", vertex);
			_unSavedNodeIntersectedEdges.put("startNodeIntersectedEdges", nodeIntersectedEdges);
		} else if (endEdges != null && !endEdges.isEmpty()) {
			isPathInProgress = true;
			_unSavedNodes.put("endNode", vertex);
			_unSavedNodeIntersectedEdges.put("endNodeIntersectedEdges", nodeIntersectedEdges);
		}
		return isPathInProgress;
	}

	/**
	 * Node kinds are told apart by the "entityId" attribute set when the vectors are built:
	 * "GraphVertex" for vertices, the entity class name for connection points, and "BerthMarker"
	 * copied from marker vectors. A null node, as when an id is not found in the node layer, is
	 * never any kind.
	 */
	private boolean isAbstractBinNode(ZNetworkNode inNode) {
		if (inNode != null) {
			return "AbstractBin".equals(inNode.getAttribute("entityId"));
		} else return false;
	}

	private boolean isBerthMarkerNode(ZNetworkNode inNode) {
		if (inNode != null) {
			return "BerthMarker".equals(inNode.getAttribute("entityId"));
		} else return false;
	}

	private boolean isGraphVertexNode(ZNetworkNode inNode) {
		if (inNode != null) {
			return "GraphVertex".equals(inNode.getAttribute("entityId"));
		} else return false;
	}

	/**
     * Handles the drawing of a new edge in the map
     * @param inFeature The vector to be added
     */
    private void onNetworkEdgeAdded(JSONObject inFeature) {
    	// The drawn edge only names its end nodes, so the nodes are looked up in the node layer to
    	// choose the handler. For example, a bin to vertex edge goes to addYardBinPath(bin,
    	// vertex); when neither end is a GraphVertex, the end node is passed and addYardBinPath
    	// rejects the pair and reloads.
    	String startVertexId = (String) inFeature.get("startNode");
    	String endVertexId = (String) inFeature.get("endNode");
    	ZNetworkNode startNode = (ZNetworkNode) _network.getNodeLayer().getVector(startVertexId);
		ZNetworkNode endNode = (ZNetworkNode) _network.getNodeLayer().getVector(endVertexId);

		// Two bin ends mean a transfer-zone association; a single bin end means a bin access path.
		if(isAbstractBinNode(startNode) || isAbstractBinNode(endNode)){
			if(isAbstractBinNode(startNode) && isAbstractBinNode(endNode)) {
				addTransferZonePath(startNode, endNode);
			}else {
				ZNetworkNode binNode = (isAbstractBinNode(startNode))? startNode: endNode;
				ZNetworkNode vertexNode = (isGraphVertexNode(startNode))? startNode: endNode;
				addYardBinPath(binNode, vertexNode);
			}
		} else if(isBerthMarkerNode(startNode) || isBerthMarkerNode(endNode)) {
			ZNetworkNode markerNode = (isBerthMarkerNode(startNode))? startNode: endNode;
			ZNetworkNode vertexNode = (isGraphVertexNode(startNode))? startNode: endNode;
			addBerthMarkerPath(markerNode, vertexNode);
		} else {
			addYardPath(inFeature);
    	}

    }

	/**
	 * Opens the yard path dialog for a newly drawn edge between yard vertices
	 * @param inFeature The drawn edge
	 */
	private void addYardPath(JSONObject inFeature) {
		// The edge is added locally first so it stays visible while the path dialog is open; the
		// dialog gets the line in yard centimetres, its length in metres, the intersected node
		// gkeys, the sections and both end vertex ids.
		ZNetworkEdge newEdge = new ZNetworkEdge(inFeature);
		_network.addEdge(newEdge);

		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		JSONObject featureAttributes = (JSONObject) inFeature.get("attributes");

		IBaseCommand command = _cmdMgr.buildCommand("openYardNodePathCommand");
		Geometry lineString = _referencePoints.convertLineStringToYardCoordinate(geometry);
		command.setAttribute(GraphField.GRE_PATH_SPACE.getFieldId(), lineString);
		command.setAttribute(GraphField.GRE_DIRECT_DISTANCE_M.getFieldId(), getPathDistanceM(lineString));
		command.setAttribute("nodesIntersected", YardEditorUtils.getIntersectedNodeGkeys(featureAttributes));
		command.setAttribute("sections", getEdgeSections(inFeature));
		command.setAttribute(YardBizMetafield.FROM_VERTEX_ID.getFieldId(), inFeature.get("startNode"));
		command.setAttribute(YardBizMetafield.TO_VERTEX_ID.getFieldId(), inFeature.get("endNode"));
		command.setAttribute("yardModelGkey", _yardModelGkey);
		command.setAttribute(GraphField.GRG_NAME.getFieldId(), _graphName);
		// The pending endpoints come from checkPathInProgress and are null when no endpoint has
		// been drawn since the last refresh; the close listener calls refresh(), which empties
		// them.
		Geometry fromVertex = _unSavedNodes.get("startNode");
		command.setAttribute("startNode", fromVertex);
		command.setAttribute("startNodeIntersectedEdges",
				_unSavedNodeIntersectedEdges.get("startNodeIntersectedEdges"));
		Geometry toVertex = _unSavedNodes.get("endNode");
		command.setAttribute("endNode", toVertex);
		command.setAttribute("endNodeIntersectedEdges",
				_unSavedNodeIntersectedEdges.get("endNodeIntersectedEdges"));
		command.setAttribute("closeListener", getNetworkRefreshListener());
		_cmdMgr.executeCommand(command);
	}

	/**
	 * Returns an empty list when the edge has no sections; otherwise each section is converted to
	 * yard centimetres in the order given.
	 */
	private List<LineString> getEdgeSections(JSONObject inEdgeFeature) {
		List<LineString> sections = new ArrayList<>();
		JSONArray array = (JSONArray) inEdgeFeature.get("sections");
		if (array == null || array.isEmpty()) {
			return sections;
		} else {
			for (int index = 0; index < array.size(); index++) {
				JSONObject obj = (JSONObject) array.get(index);
				sections.add(_referencePoints.convertLineStringToYardCoordinate(obj));
			}
			return sections;
		}
	}

	/**
	 * Decides which of two bins is the transfer zone and which is the stowage bin, then opens the
	 * association dialog for this yard model.
	 */
	private void addTransferZonePath(ZNetworkNode inBinNode1, ZNetworkNode inBinNode2) {

		Serializable bin1Gkey = (Serializable) inBinNode1.getAttribute("gkey");
		Serializable bin2Gkey = (Serializable) inBinNode2.getAttribute("gkey");
		Serializable stowageBinGkey = null;
		Serializable transferZoneBinGkey = null;

		// If identifyTz finds no transfer zone, the comparison fails and the stowage gkey becomes
		// bin 1, but the null transfer zone still triggers the reload below instead of the dialog.
		transferZoneBinGkey = identifyTz(bin1Gkey, bin2Gkey);
		if(bin1Gkey.equals(transferZoneBinGkey)) {
			stowageBinGkey = bin2Gkey;
		}else {
			stowageBinGkey = bin1Gkey;
		}

		// On no decision, the edges are rebuilt from the stored model and pushed to the map, so
		// nothing is saved.
		if(stowageBinGkey == null || transferZoneBinGkey == null) {
			refreshEdges();
			return;
		}
		IBaseCommand command = _cmdMgr.buildCommand("openTZAssociationCommand", YardPropertyKeys.LABEL_ADD_TZ_ASSOCIATION);
		command.setAttribute("masterRefFieldId", YardField.TZA_OWNING_YARD_MODEL.getFieldId());
		command.setAttribute("masterRefFieldValue", _yardModelGkey);
		command.setAttribute(YardField.TZA_STOWAGE_BIN.getFieldId(), stowageBinGkey);
		command.setAttribute(YardField.TZA_TRANSFER_ZONE_BIN.getFieldId(), transferZoneBinGkey);
		// After the dialog closes, the bin layer is refreshed before the edges are rebuilt.
		command.setAttribute("closeListener", new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				_cmdMgr.executeCommand("refreshYardBinLayerCommand");
				refreshEdges();
			}
		});
		_cmdMgr.executeCommand(command);
	}

	/**
	 * Valid only for a bin node paired with a GraphVertex node; any other pair just reloads nodes
	 * and edges so nothing is saved.
	 */
	private void addYardBinPath(ZNetworkNode inBinNode, ZNetworkNode inVertexNode) {
		if(isAbstractBinNode(inBinNode) && isGraphVertexNode(inVertexNode)) {
			Serializable binGkey = (Serializable) inBinNode.getAttribute("gkey");
			Number pathIndex = (Number) inBinNode.getAttribute(YardField.BPH_PATH_INDEX.getFieldId());
			YardBinAccessEnum accessLocation = YardBinAccessEnum.getEnum(
					(String)inBinNode.getAttribute(YardField.BPH_ACCESS_LOCATION.getFieldId()));
			Serializable graphVertexGkey =  (Serializable) inVertexNode.getAttribute("gkey");

			// The user picks ingress or egress. The field starts as ingress, so any answer other
			// than the two buttons also sets the ingress vertex.
			OptionDialog.showQuestion(YardPropertyKeys.LABEL_ADD_INGRESS_OR_EGRESS_CONNECTION,
					YardPropertyKeys.LABEL_ADD_YARD_PATH_CONNECTION,
					INGRESS_EGRESS_BUTTON_TYPES,
					new AbstractCarinaOptionCommand() {
						public void safeExecute(ButtonType inOption) {
							String vertexFieldId = YardField.BPH_INGRESS_VERTEX.getFieldId();
							if (INGRESS_BUTTON_TYPE.equals(inOption)) {
								vertexFieldId = YardField.BPH_INGRESS_VERTEX.getFieldId();
							} else if (EGRESS_BUTTON_TYPE.equals(inOption)) {
								vertexFieldId = YardField.BPH_EGRESS_VERTEX.getFieldId();
							}
							IBaseCommand command = _cmdMgr.buildCommand("openYardBinPathCommand",
									YardPropertyKeys.LABEL_ADD_YARD_PATH_CONNECTION);
							// If a bin path already exists for this bin and path index, its gkey
							// becomes the command source; otherwise no source is set.
							Serializable yardBinPathGkey = YardEditorUtils
									.getYardBinPathGkeyForBinAndPath(_userContext, binGkey, pathIndex);
							if (yardBinPathGkey != null) {
								command.setSource(Arrays.asList(yardBinPathGkey));
							}
							command.setAttribute("masterRefFieldId", YardField.BPH_OWNER_BIN.getFieldId());
							command.setAttribute("masterRefFieldValue", binGkey);
							command.setAttribute(YardField.BPH_PATH_INDEX.getFieldId(), pathIndex);
							command.setAttribute(YardField.BPH_ACCESS_LOCATION.getFieldId(), accessLocation);
							command.setAttribute(vertexFieldId, graphVertexGkey);
							command.setAttribute("closeListener", getNetworkRefreshListener());
							_cmdMgr.executeCommand(command);
						}
					});
		}else {
			refreshNodes();
			refreshEdges();
		}
	}

	/**
	 * Geometry lengths are in centimetres, so 2500 cm gives 25.0 m.
	 */
	private Double getPathDistanceM(Geometry inPath) {
		double distanceCm = inPath.getLength();
		return  distanceCm * 0.01;
	}

    /**
     * Handles the initialization of components needed to draw edges, when the Draw Edge Control is activated.
     * @param inEvent The JSONObject that contains information about the event
     */
    private void onControlActivated(JSONObject inEvent){
		// Only the network's own draw-edge control is handled; an event without a control is
		// logged and ignored.
		if(inEvent.get("control") == null) {
			LOGGER.error("Event object does not contain a valid control!");
			return;
		}

		JSONObject control = (JSONObject) inEvent.get("control");

		if(_network.getDrawEdgeControlName().equals(control.get("name"))){
			onDrawEdgeControlActivated();
		}
	}

    /**
     * Handles the deactivation of the Draw Edge Control.
     * @param inEvent The JSONObject that contains information about the event
     */
    private void onControlDeactivated(JSONObject inEvent){
		// Mirrors onControlActivated: only this network's draw-edge control is handled, and an
		// event without a control is logged and dropped.
		if(inEvent.get("control") == null) {
			LOGGER.error("Event object does not contain a valid control!");
			return;
		}

		JSONObject control = (JSONObject) inEvent.get("control");

		if(_network.getDrawEdgeControlName().equals(control.get("name"))){
			onDrawEdgeControlDeactivated();
		}
	}

	/**
	 * Handles the update of the vector's geometry in the database
	 * @param inEvent The JSONObject that contains information about the event
	 */
	private void onFeatureModified(JSONObject inEvent) {
		// The berth-marker check comes first, so a moved marker only redraws its connecting lines
		// and never reaches path or vertex persistence; other features are persisted by class.
		if(inEvent.get("feature") == null) {
			LOGGER.error("Event object does not contain a valid feature!");
			return;
		}

		JSONObject feature = (JSONObject) inEvent.get("feature");
		String entityId = (String) YardEditorUtils.getFeatureAttribute(feature, "entityId");

		if("BerthMarker".equals(entityId)) {
			refreshEdges();
		} else if("GeometricNet.Feature.Vector.Edge".equals(feature.get("CLASS_NAME"))) {
			onNetworkEdgeModified(feature);
		} else if("GeometricNet.Feature.Vector.Node".equals(feature.get("CLASS_NAME"))) {
			onNetworkNodeModified(feature);
		}
	}

    /**
     * Completes the map with connecting points in order to be able to draw edges
     */
    private void onDrawEdgeControlActivated(){
		// The flag is set first so that later calls to refreshNodes keep re-adding the connection
		// points.
		_drawEdgeControlActivated = true;
    	addConnectionPointsToModel();
    	//Rerender the map in order to show new nodes
		_map.updateNetwork(_network);
    }

    /**
     * Removes all the connecting points from the map
     */
    private void onDrawEdgeControlDeactivated(){
    	// The flag is cleared first so refreshNodes skips connection points when it rebuilds the
    	// nodes.
    	_drawEdgeControlActivated = false;
    	//Clear the map and re-add only the actual yard vertices in order not to show connecting points
    	refreshNodes();
    }

    /**
     * Saves a reshaped path directly, with no dialog. Only features whose entityId is "GraphPath"
     * are written; bin paths and other edges are left unchanged.
     */
    private void onNetworkEdgeModified(JSONObject inFeature) {
    	JSONObject geometry = (JSONObject) inFeature.get("geometry");
		Geometry lineString = _referencePoints.convertLineStringToYardCoordinate(geometry);
		JSONObject featureAttributes = (JSONObject) inFeature.get("attributes");
		String entityId = (String) featureAttributes.get("entityId");
		if("GraphPath".equals(entityId)) {
			Boolean isTwoWayPath = (Boolean) featureAttributes.get("isTwoWayPath");
			Long pathGkey = ((Number) featureAttributes.get("gkey")).longValue();
			Long[] primaryKeys;
			Long otherPathGkey;
			// A two-way path is stored as two records, so both gkeys receive the same geometry and
			// length; "isTwoWayPath" and "otherPathGkey" are set when the edge is built from the
			// database.
			if(isTwoWayPath) {
				otherPathGkey = ((Number) featureAttributes.get("otherPathGkey")).longValue();
				primaryKeys = new Long[]{pathGkey, otherPathGkey};
			}else {
				primaryKeys = new Long[]{pathGkey};
			}
			FieldChanges fc = new FieldChanges();
			fc.setFieldChange(GraphField.GRE_PATH_SPACE, lineString);
			fc.setFieldChange(GraphField.GRE_DIRECT_DISTANCE_M, getPathDistanceM(lineString));
			_yardBizFacade.updateYardPath(_userContext, MessageCollectorFactory.createMessageCollector(),
					primaryKeys, fc);
		}
	}

	/**
	 * Enables a Vertex to be moved in the Yard Model with the appropriate changes in the database
	 * @param inFeature The JSONObject that represents the Point geometry
	 */
	private void onNetworkNodeModified(JSONObject inFeature) {
		// Only a moved GraphVertex is written, keeping its gkey so the existing vertex is updated;
		// connection points and other nodes are just redrawn.
		JSONObject featureAttributes = (JSONObject) inFeature.get("attributes");
		String vetexEntityId = (String) featureAttributes.get("entityId");
		if("GraphVertex".equals(vetexEntityId)) {
			Long vertexGkey = ((Number) featureAttributes.get("gkey")).longValue();
			JSONObject geometry = (JSONObject) inFeature.get("geometry");
			Geometry pointCm = _referencePoints.convertPointToYardCoordinate(geometry);
			FieldChanges fc = new FieldChanges();
			fc.setFieldChange(GraphField.GRV_LOCATION, pointCm);
			fc.setFieldChange(GraphField.GRV_GKEY, vertexGkey);
			_yardBizFacade.createOrUpdateYardVertex(_userContext, MessageCollectorFactory.createMessageCollector(),
					_yardModelGkey, _graphName, fc, new ArrayList<>());
		}
		// Edges reload before nodes so the rebuilt nodes take their edge lists from the freshly
		// loaded paths.
		refreshEdges();
		refreshNodes();
	}

	/**
	 * Valid only for a berth marker paired with a GraphVertex; any other pair reloads nodes and
	 * edges.
	 */
	private void addBerthMarkerPath(ZNetworkNode inMarkerNode, ZNetworkNode inVertexNode) {
		if(isBerthMarkerNode(inMarkerNode) && isGraphVertexNode(inVertexNode)) {
			Serializable berthMarkerGkey = (Serializable) inMarkerNode.getAttribute("gkey");
			Serializable graphVertexGkey =  (Serializable) inVertexNode.getAttribute("gkey");

			OptionDialog.showQuestion(YardPropertyKeys.LABEL_ADD_INGRESS_OR_EGRESS_CONNECTION,
					YardPropertyKeys.LABEL_ADD_YARD_PATH_CONNECTION,
					INGRESS_EGRESS_BUTTON_TYPES,
					new AbstractCarinaOptionCommand() {
						public void safeExecute(ButtonType inOption) {
							// Ingress is the default, so only the egress button sets the egress
							// vertex.
							String vertexFieldId = YardField.BHM_INGRESS_VERTEX.getFieldId();
							if (INGRESS_BUTTON_TYPE.equals(inOption)) {
								vertexFieldId = YardField.BHM_INGRESS_VERTEX.getFieldId();
							} else if (EGRESS_BUTTON_TYPE.equals(inOption)) {
								vertexFieldId = YardField.BHM_EGRESS_VERTEX.getFieldId();
							}

							// The dialog opens on the existing marker, with the chosen vertex
							// field pre-set to the connected vertex; closing it redraws the edges.
							IBaseCommand command = _cmdMgr.buildCommand("openBerthMarkerCommand");
							command.setSource(Arrays.asList(berthMarkerGkey));

							command.setAttribute(vertexFieldId, graphVertexGkey);

							command.setAttribute("closeListener", new AbstractCarinaEventListener() {
								@Override
								protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
									refreshEdges();
								}
							});
							_cmdMgr.executeCommand(command);
						}
					});
		}else {
			refreshNodes();
			refreshEdges();
		}
	}

	/**
	 * Creates and adds edge vectors in Yard Model map
	 * @param inUserContext The UserContext that will be used for queries for paths
	 * @param inReferencePoints A reference point to perform conversions needed in order to properly display the yard model in the map
	 * @param inIYardBizFacade A bean to perform the query for the retrieval of the paths
	 * @param inOutNetwork The Network, to which the edge vectors will be added
	 * @param inYardModelGkey The Gkey of the current Yard Model
	 * @param inGraphName The name of the Graph (RTG or PRIMARY)
	 * @param inIsToCmPoints If true, the coordinates will be converted in cm in order to be used our server,
	 * 	 			If false, no conversion will be performed to display the model correctly in the map
	 */
	public static void addYardPathVectors(UserContext inUserContext, MapReferencePoints inReferencePoints,
										  IYardBizFacade inIYardBizFacade, ZNetwork inOutNetwork,
										  Serializable inYardModelGkey, String inGraphName,
										  Map<String, List<String>> inOutNodeStartEdgeMap,
										  Map<String, List<String>> inOutNodeEndEdgeMap,
										  MessageTranslator inMessageTranslator,
										  Boolean inIsToCmPoints) {

		// The path space, both end vertex UI ids and the direct distance are the fields that
		// createEdgeFromDbValues reads.
		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(GraphField.GRE_PATH_SPACE);
		requiredFields.add(YardCompoundField.GRE_FROM_VERTEX_UI_ID);
		requiredFields.add(YardCompoundField.GRE_TO_VERTEX_UI_ID);
		requiredFields.add(GraphCompoundField.GRE_DIRECT_DISTANCE_M);
		Map<String, List<ValueObject>> pathMap = inIYardBizFacade.getSegregatedYardPathsForUi(inUserContext,
				MessageCollectorFactory.createMessageCollector(), inYardModelGkey, inGraphName, requiredFields);

		// The facade returns paths split under the keys ONE_WAY_PATHS and TWO_WAY_PATHS; an empty
		// map adds nothing.
		if(pathMap.isEmpty()) {
			return;
		}
		addOneWayPathsToYardModel(inOutNetwork, pathMap.get("ONE_WAY_PATHS"), inReferencePoints,
				inOutNodeStartEdgeMap, inOutNodeEndEdgeMap, inMessageTranslator, inIsToCmPoints);

		addTwoWayPathsToYardModel(inOutNetwork, pathMap.get("TWO_WAY_PATHS"), inReferencePoints,
				inOutNodeStartEdgeMap, inOutNodeEndEdgeMap, inMessageTranslator, inIsToCmPoints);
	}

	public static void addYardBinPathVectors(UserContext inUserContext, MapReferencePoints inReferencePoints,
										  IYardBizFacade inIYardBizFacade, ZNetwork inOutNetwork,
										  Serializable inYardModelGkey,
				 		Map<String, List<String>> inOutNodeStartEdgeMap,
					    Map<String, List<String>> inOutNodeEndEdgeMap,
										  MessageTranslator inMessageTranslator,
										  Boolean inIsToCmPoints) {
		// Builds up to two edges per bin path, from the ingress vertex and from the egress vertex
		// to the bin's connection points.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		List<ValueObject> binPaths =
				inIYardBizFacade.getYardBinPathsForYardBin(inUserContext, mc, inYardModelGkey);
		if(binPaths == null || binPaths.isEmpty()){
			return;
		}
		Geometry ingressGeometry;
		Geometry egressGeometry;
		for(ValueObject binPath : binPaths) {
			ingressGeometry = (Geometry) binPath.getFieldValue(YardBizMetafield.BPH_INGRESS_GEOMETRY);
			egressGeometry = (Geometry) binPath.getFieldValue(YardBizMetafield.BPH_EGRESS_GEOMETRY);
			// Only an explicit FALSE moves the ingress to the high end; TRUE or a missing value
			// keeps it at the low end.
			boolean ingressIsLowEnd = !Boolean.FALSE.equals(binPath.getFieldValue(YardField.BPH_INGRESS_IS_LOW_END));
			if(ingressGeometry != null && !ingressGeometry.isEmpty()) {
				// With inIsToCmPoints the line is kept in centimetre points; otherwise it is
				// converted to map coordinates for display.
				ZLineString lineString = (inIsToCmPoints)? inReferencePoints.convertLineStringToCmPoints(ingressGeometry): inReferencePoints.convertLineStringToMapCoordinate(ingressGeometry);
				String fromVertexId = binPath.getFieldAsString(YardCompoundField.BPH_INGRESS_VERTEX_ID);
				Number pathIndex = (Number) binPath.getFieldValue(YardField.BPH_PATH_INDEX);
				String binName = binPath.getFieldAsString(YardCompoundField.BPH_OWNER_BIN_NAME);
				Serializable vertexGkey = (Serializable) binPath.getFieldValue(YardField.BPH_INGRESS_VERTEX);
				// This id must equal the connection-point id built in addConnectionPointsToModel,
				// bin name + "-" + path index + "-" + access key, for the edge to attach to that
				// node. The ingress is at the LOW end when the path's ingress is the low end (a
				// missing flag counts as the low end), and the egress at the other end.
				String toVertexId = binName + "-" + pathIndex + "-" + (ingressIsLowEnd ? YardBinAccessEnum.LOW : YardBinAccessEnum.HIGH).getKey();

				String edgeId = (String) composeEdgeId(fromVertexId, toVertexId, binPath.getEntityPrimaryKey(), inMessageTranslator);

				ZNetworkEdge edge =  new ZNetworkEdge(edgeId, lineString, fromVertexId, toVertexId);
				edge.setAttribute("gkey", binPath.getEntityPrimaryKey());
				edge.setAttribute("entityId", binPath.getEntityClassName());
				edge.setAttribute("yardBinPathOwnerId", YardEditorUtils.createFeatureId("AbstractYardBlock",
						binPath.getFieldAsString(YardField.BPH_OWNER_BIN)));
				edge.setAttribute(YardCompoundField.BPH_OWNER_BIN_NAME.getFieldId(), binName);
				edge.setAttribute(YardField.BPH_INGRESS_VERTEX.getFieldId(), vertexGkey);
				// Edges get selection precedence 2, while vertex nodes get 1.
				edge.setAttribute("selectionPrecedence", 2);
				addEdgeToNodeMap(edgeId, fromVertexId, toVertexId, inOutNodeStartEdgeMap, inOutNodeEndEdgeMap);
				// The path type tells the two edges of one bin path apart, since both carry the
				// same gkey.
				edge.setAttribute(PATH_TYPE, INGRESS);
				inOutNetwork.addEdge(edge);
			}
			if(egressGeometry != null && !egressGeometry.isEmpty()) {
				ZLineString lineString = (inIsToCmPoints)? inReferencePoints.convertLineStringToCmPoints(egressGeometry): inReferencePoints.convertLineStringToMapCoordinate(egressGeometry);
				String fromVertexId = binPath.getFieldAsString(YardCompoundField.BPH_EGRESS_VERTEX_ID);
				Number pathIndex = (Number) binPath.getFieldValue(YardField.BPH_PATH_INDEX);
				String binName = binPath.getFieldAsString(YardCompoundField.BPH_OWNER_BIN_NAME);
				Serializable vertexGkey = (Serializable) binPath.getFieldValue(YardField.BPH_EGRESS_VERTEX);
				// The egress joins the opposite end from the ingress: with ingressIsLowEnd true,
				// the ingress goes to the LOW point and the egress to the HIGH point.
				String toVertexId = binName + "-" + pathIndex + "-" + (ingressIsLowEnd ? YardBinAccessEnum.HIGH : YardBinAccessEnum.LOW).getKey();
				String edgeId = (String) composeEdgeId(fromVertexId, toVertexId, binPath.getEntityPrimaryKey(), inMessageTranslator);

				ZNetworkEdge edge =  new ZNetworkEdge(edgeId, lineString, fromVertexId, toVertexId);
				edge.setAttribute("gkey", binPath.getEntityPrimaryKey());
				edge.setAttribute("entityId", binPath.getEntityClassName());
				edge.setAttribute("yardBinPathOwnerId", YardEditorUtils.createFeatureId("AbstractYardBlock",
						binPath.getFieldAsString(YardField.BPH_OWNER_BIN)));
				edge.setAttribute(YardCompoundField.BPH_OWNER_BIN_NAME.getFieldId(), binName);
				edge.setAttribute(YardField.BPH_EGRESS_VERTEX.getFieldId(), vertexGkey);
				edge.setAttribute("selectionPrecedence", 2);
				addEdgeToNodeMap(edgeId, fromVertexId, toVertexId, inOutNodeStartEdgeMap, inOutNodeEndEdgeMap);
				edge.setAttribute(PATH_TYPE, EGRESS);
				inOutNetwork.addEdge(edge);
			}
		}
	}

	/**
	 * Draws straight links between each berth marker and its ingress and egress vertices, for the
	 * berths of this yard model.
	 */
	private void addBerthMarkerPathVectors() {

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		QueryResult berths = _yardBizFacade.getBerthsForYard(_userContext, mc, _yardModelGkey);
		if(berths == null || berths.getTotalResultCount()<=0) {
			return;
		}else {
			// The berth gkeys are gathered by row index up to the total count, then all the
			// markers of those berths are fetched in one call.
			Serializable[] berthGkeys = new Serializable[berths.getTotalResultCount()] ;
			for(int i=0; i< berths.getTotalResultCount(); i++) {
				berthGkeys[i] =  (Serializable) berths.getValue(i, berths.getPrimaryKeyField());
			}
			QueryResult berthMarkers = _yardBizFacade.getBerthMarkersForBerths(_userContext, mc, berthGkeys);
			if(berthMarkers == null || berthMarkers.getTotalResultCount()<=0) {
				return;
			}else {
				for(int i=0; i< berthMarkers.getTotalResultCount(); i++){
					String berthMarkerId = (String) berthMarkers.getValue(i, YardField.BHM_NAME);
					String ingressVertexId = (String) berthMarkers.getValue(i, YardCompoundField.BHM_INGRESS_VERTEX_ID);
					String egressVertexId = (String) berthMarkers.getValue(i, YardCompoundField.BHM_EGRESS_VERTEX_ID);
					Geometry geometry = (Geometry) berthMarkers.getValue(i, YardField.BHM_LOCATION);
					Serializable berthMarkerGkey = (Serializable) berthMarkers.getValue(i, berthMarkers.getPrimaryKeyField());
					if(geometry == null){
						continue;
					}
					// The marker may be any geometry; its centroid is the link's start, and an
					// empty or missing geometry skips the marker.
					Point bmPoint = geometry.getCentroid();
					if(bmPoint.isEmpty()){
						continue;
					}
					ZPoint vectorPoint = _referencePoints.convertPointToMapCoordinate(bmPoint);

					if(ingressVertexId != null && !ingressVertexId.isEmpty()) {
						// A link is drawn only when the vertex id is set and a node with that id
						// is already in the node layer, which is why vertices must be loaded
						// first.
						ZVector ingressVertex = _network.getNodeLayer().getVector(ingressVertexId);
						if(ingressVertex != null) {
							ZPoint ingressPoint = ((ZPoint) ingressVertex.getGeometry());
							ZLineString connectionLine = new ZLineString(Arrays.asList(vectorPoint, ingressPoint));
							String edgeId = (String) composeEdgeId(berthMarkerId, ingressVertexId, berthMarkerGkey, getTranslator());
							ZNetworkEdge edge =  new ZNetworkEdge(edgeId, connectionLine, berthMarkerId, ingressVertexId);

							// The marker name is the link's start id, so the link attaches to a
							// marker node only where that node's id equals the name.
							addEdgeToNodeMap(edgeId, berthMarkerId, ingressVertexId, _nodeStartEdgeMap, _nodeEndEdgeMap);
							_network.addEdge(edge);
						}

					}
					if(egressVertexId != null && !egressVertexId.isEmpty()) {
						ZVector egressVertex = _network.getNodeLayer().getVector(egressVertexId);
						if(egressVertex != null) {
							ZPoint egressPoint = ((ZPoint) egressVertex.getGeometry());
							ZLineString connectionLine = new ZLineString(Arrays.asList(vectorPoint, egressPoint));
							String edgeId = (String) composeEdgeId(berthMarkerId, egressVertexId, berthMarkerGkey, getTranslator());
							ZNetworkEdge edge =  new ZNetworkEdge(edgeId, connectionLine, berthMarkerId, egressVertexId);

							addEdgeToNodeMap(edgeId, berthMarkerId, egressVertexId, _nodeStartEdgeMap, _nodeEndEdgeMap);
							_network.addEdge(edge);
						}

					}
				}
			}
		}

	}

	/**
	 * Creates a edge vector from the received database values
	 * @param inValueObject The ValueObject that holds the database values
	 * @param inReferencePoints A reference point to perform conversions needed in order to properly display the paths in the map
	 * @param inIsToCmPoints If true, the coordinates will be converted in cm in order to be used in our server,
	 * 	 			If false, no conversion will be performed to display the model correctly in the map
	 * @return The ZNetworkEdge vector created from the database values, or null if the path has no path space
	 */
	private static ZNetworkEdge createEdgeFromDbValues(ValueObject inValueObject, MapReferencePoints inReferencePoints,
													   Map<String, List<String>> inOutNodeStartEdgeMap,
													   Map<String, List<String>> inOutNodeEndEdgeMap,
													   MessageTranslator inMessageTranslator,
													   Boolean inIsToCmPoints) {
		// Returns null, after a debug log, when the path has no path space; callers skip such
		// paths. The edge ids are registered in the node maps here, before the caller adds the
		// edge.
		ZNetworkEdge edge = null;

		Geometry pathSpace = (Geometry) inValueObject.getFieldValue(GraphField.GRE_PATH_SPACE);
		if(pathSpace != null) {
			// inIsToCmPoints must not be null here, since equals is called on it.
			ZLineString lineString = ((inIsToCmPoints.equals(Boolean.TRUE)) ? inReferencePoints.convertLineStringToCmPoints(pathSpace):
					inReferencePoints.convertLineStringToMapCoordinate(pathSpace));
			String fromVertexId = inValueObject.getFieldAsString(YardCompoundField.GRE_FROM_VERTEX_UI_ID);
			String toVertexId = inValueObject.getFieldAsString(YardCompoundField.GRE_TO_VERTEX_UI_ID);

			String edgeId = (String) composeEdgeId(fromVertexId, toVertexId,
					(Serializable) inValueObject.getFieldValue(GraphField.GRE_GKEY), inMessageTranslator);

			edge =  new ZNetworkEdge(edgeId, lineString, fromVertexId, toVertexId);
			edge.setAttribute("gkey", inValueObject.getFieldValue(GraphField.GRE_GKEY));
			edge.setAttribute("directDistance", inValueObject.getFieldValue(GraphField.GRE_DIRECT_DISTANCE_M));
			edge.setAttribute("entityId", "GraphPath");
			edge.setAttribute("selectionPrecedence", 2);
			addEdgeToNodeMap(edgeId, fromVertexId, toVertexId, inOutNodeStartEdgeMap, inOutNodeEndEdgeMap);

		} else {
			LOGGER.debug("GraphPath:" + inValueObject.getFieldValue(inValueObject.getPrimaryKeyField()) + " found with a null path space.");
		}
		return edge;
	}

	private static void addOneWayPathsToYardModel(ZNetwork inOutYardPathNetwork, List<ValueObject> inPathList,
												  MapReferencePoints inReferencePoints,
												  Map<String, List<String>> inOutNodeStartEdgeMap,
												  Map<String, List<String>> inOutNodeEndEdgeMap,
												  MessageTranslator inMessageTranslator,
												  Boolean inIsToCmPoints) {

		// Each edge is flagged as one-way, a value that onNetworkEdgeModified reads to update a
		// single record.
		for (ValueObject vo : inPathList) {
			ZNetworkEdge edge = createEdgeFromDbValues(vo, inReferencePoints, inOutNodeStartEdgeMap, inOutNodeEndEdgeMap,
					inMessageTranslator, inIsToCmPoints);
			if (edge == null) {
				continue;
			}
			edge.setAttribute("isTwoWayPath", Boolean.FALSE);
			inOutYardPathNetwork.addEdge(edge);
		}
	}
	
	private static void addTwoWayPathsToYardModel(ZNetwork inOutYardPathNetwork, List<ValueObject> inPathList,
												  MapReferencePoints inReferencePoints,
												  Map<String, List<String>> inOutNodeStartEdgeMap,
												  Map<String, List<String>> inOutNodeEndEdgeMap,
												  MessageTranslator inMessageTranslator,
												  Boolean inIsToCmPoints) {
		for (ValueObject vo : inPathList) {
			ZNetworkEdge edge = createEdgeFromDbValues(vo, inReferencePoints, inOutNodeStartEdgeMap, inOutNodeEndEdgeMap,
					inMessageTranslator, inIsToCmPoints);
			if (edge == null) {
				continue;
			}
			edge.setAttribute("isTwoWayPath", Boolean.TRUE);
			// The gkey of the opposite direction lets a reshape update both records together.
			edge.setAttribute("otherPathGkey", vo.getFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY));
			inOutYardPathNetwork.addEdge(edge);
		}
	}

	/**
	 * Returns the gkey of the bin judged to be the transfer zone, or null if the rules below do
	 * not decide.
	 */
	private Serializable identifyTz(Serializable inBin1Gkey, Serializable inBin2Gkey) {
		Serializable transferZoneBinGkey = null;
		DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin").addDqField(BinField.ABN_SUB_TYPE)
				.addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, new Serializable[]{inBin1Gkey, inBin2Gkey}));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		BizResponse response = CrudDelegate.doDomainQuery(_userContext, dq);
		QueryResult qr = response.getQueryResult();

		if(qr != null) {

			// Rows 0 and 1 are read in result order, which need not match the argument order, so
			// the returned gkey is taken from the row itself.
			ValueHolder vh1 = qr.getValueHolder(0);
			String bin1SubType = (String) vh1.getFieldValue(BinField.ABN_SUB_TYPE);
			Serializable bin1Gkey = vh1.getEntityPrimaryKey();

			ValueHolder vh2 = qr.getValueHolder(1);
			String bin2SubType = (String) vh2.getFieldValue(BinField.ABN_SUB_TYPE);
			Serializable bin2Gkey = vh2.getEntityPrimaryKey();

			// The rules are checked in order. A bin whose block type is a transfer zone wins over
			// one that is not; otherwise a StackBlock wins over a non-StackBlock; if both are
			// StackBlocks, the stack counts decide. Any other case returns null.
			if (isBlockTypeTz(vh1) && !isBlockTypeTz(vh2)) {
				transferZoneBinGkey = bin1Gkey;

			} else if (!isBlockTypeTz(vh1) && isBlockTypeTz(vh2)) {
				transferZoneBinGkey = bin2Gkey;

			} else if (AbstractBin.isBinSubTypeInstanceOf(bin1SubType, StackBlock.class) &&
					!AbstractBin.isBinSubTypeInstanceOf(bin2SubType, StackBlock.class)) {
				transferZoneBinGkey = bin1Gkey;

			} else if (!AbstractBin.isBinSubTypeInstanceOf(bin1SubType, StackBlock.class) &&
					AbstractBin.isBinSubTypeInstanceOf(bin2SubType, StackBlock.class)) {
				transferZoneBinGkey = bin2Gkey;

			} else if (AbstractBin.isBinSubTypeInstanceOf(bin1SubType, StackBlock.class) &&
					AbstractBin.isBinSubTypeInstanceOf(bin2SubType, StackBlock.class)) {
				Serializable[] bin1YardStacksGkeys = _yardBizFacade.findAllYardStacksOwnedByBlock(_userContext,
						MessageCollectorFactory.createMessageCollector(), bin1Gkey);
				Serializable[] bin2YardStacksGkeys = _yardBizFacade.findAllYardStacksOwnedByBlock(_userContext,
						MessageCollectorFactory.createMessageCollector(), bin2Gkey);

				// The block owning fewer yard stacks is taken as the transfer zone, and a tie
				// picks row 0: 3 stacks against 5 picks row 0, and 5 against 3 picks row 1.
				if(bin1YardStacksGkeys.length <= bin2YardStacksGkeys.length) {
					transferZoneBinGkey = bin1Gkey;
				}else{
					transferZoneBinGkey = bin2Gkey;
				}
			}
		}

		return transferZoneBinGkey;
	}

	/**
	 * Only bins whose subtype is an AbstractYardBlock have their block type fetched; anything
	 * else, or a missing record, stays UNKNOWN and counts as not a transfer zone. Straddle,
	 * wheeled and transtainer transfer zones count.
	 */
	private boolean isBlockTypeTz(ValueHolder inVh) {
		YardBlockTypeEnum blockType = YardBlockTypeEnum.UNKNOWN;
		Serializable binGkey = (Serializable) inVh.getFieldValue(inVh.getPrimaryKeyField());
		String subType = (String)inVh.getFieldValue(BinField.ABN_SUB_TYPE);
		if(AbstractBin.isBinSubTypeInstanceOf(subType, AbstractYardBlock.class)) {
			ValueObject blockVao = CrudDelegate.retrieveValueObjectForEntity(_userContext,
					"AbstractYardBlock", binGkey, new String[]{YardField.AYBLK_BLOCK_TYPE.getFieldId()});
			if(blockVao != null) {
				blockType = (YardBlockTypeEnum) blockVao.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
			}
		}
		return (YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType) ||
				YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(blockType) ||
				YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(blockType))? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * The edge id is appended to the start list of its from vertex and to the end list of its to
	 * vertex: an edge "E" from A to B gives start[A] += E and end[B] += E. Lists are created on
	 * first use, and registering the same edge twice appends it twice.
	 */
	private static void addEdgeToNodeMap(String inEdgeId, String inFromVertexId, String inToVertexId,
										 Map<String, List<String>> inOutNodeStartEdgeMap,
										 Map<String, List<String>> inOutNodeEndEdgeMap) {

		List<String> startEdgeList = inOutNodeStartEdgeMap.get(inFromVertexId);
		if(startEdgeList == null) {
			startEdgeList = new ArrayList<>();
		}
		startEdgeList.add(inEdgeId);
		inOutNodeStartEdgeMap.put(inFromVertexId, startEdgeList);

		List<String> endEdgeList = inOutNodeEndEdgeMap.get(inToVertexId);
		if(endEdgeList == null) {
			endEdgeList = new ArrayList<>();
		}
		endEdgeList.add(inEdgeId);
		inOutNodeEndEdgeMap.put(inToVertexId, endEdgeList);
	}

	/**
	 * The id is the localized path-id label formatted with the from id, the to id and the path
	 * gkey, so it depends on that label's pattern.
	 */
	private static String composeEdgeId(String inFromVtxId, String inToVtxId, Serializable inPathGkey,
										MessageTranslator inMessageTranslator) {
		Object[] argss = {inFromVtxId, inToVtxId, inPathGkey};
		return inMessageTranslator.getMessage(YardPropertyKeys.LABEL_YARD_PATH_ID_WITH_GKEY, argss);
	}

	/**
	 * Creates and adds node vectors in Yard Model map
	 * @param inUserContext The UserContext that will be used for queries for vertices
	 * @param inReferencePoints A reference point to perform conversions needed in order to properly display the yard model in the map
	 * @param inIYardBizFacade A bean to perform the query for the retrieval of the vertices
	 * @param inOutNetwork The Network, to which the node vectors will be added
	 * @param inYardModelGkey The Gkey of the current Yard Model
	 * @param inGraphName The name of the Graph (RTG or PRIMARY)
	 * @param inIsToCmPoints If true, the coordinates will be converted in cm in order to be used in our server,
	 * 	 			If false, no conversion will be performed to display the model correctly in the map
	 */
	public static void addYardVertexVectors(UserContext inUserContext, MapReferencePoints inReferencePoints,
											IYardBizFacade inIYardBizFacade, ZNetwork inOutNetwork,
											Serializable inYardModelGkey, String inGraphName,
											Map<String, List<String>> inOutNodeStartEdgeMap,
											Map<String, List<String>> inOutNodeEndEdgeMap, Boolean inIsToCmPoints) {

		// Only the vertex UI id and the location are requested; the gkey is also read from each
		// row for the node attribute.
		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(YardBizMetafield.GRV_ID_UI_VALUE);
		requiredFields.add(GraphField.GRV_LOCATION);
		
		QueryResult qr = inIYardBizFacade.findAllVerticesFromOwningBin(inUserContext,
				MessageCollectorFactory.createMessageCollector(), inYardModelGkey, inGraphName, requiredFields);

		if(qr == null){
			return;
		}

		// Only the rows in the current result are read, and a vertex with no location is logged
		// and skipped.
		for(int i=0; i < qr.getCurrentResultCount(); i++){
			Point pointCm = (Point) qr.getValue(i, GraphField.GRV_LOCATION);
			if(pointCm != null && !pointCm.isEmpty()) {
				// With inIsToCmPoints the stored centimetre point is used unchanged; otherwise it
				// is converted to map coordinates.
				Point mapPoint = (inIsToCmPoints)? pointCm : inReferencePoints.convertCmPointToMapPoint(pointCm);
				String vertexId = (String) qr.getValue(i, YardBizMetafield.GRV_ID_UI_VALUE);
				// The lists come from the maps filled while the paths were added, so paths must be
				// loaded before the vertices for the nodes to know their edges.
				List<String> startEdgeList = inOutNodeStartEdgeMap.get(vertexId);
				List<String> endEdgeList = inOutNodeEndEdgeMap.get(vertexId);

				ZNetworkNode node = new ZNetworkNode(vertexId, new ZPoint(mapPoint.getX(), mapPoint.getY()), startEdgeList, endEdgeList);
				node.setAttribute("gkey", qr.getValue(i, GraphField.GRV_GKEY));
				node.setAttribute("entityId", "GraphVertex");
				node.setAttribute("selectionPrecedence", 1);
				inOutNetwork.addNode(node);
			} else {
				LOGGER.debug("GraphVertex:" + qr.getValue(i, qr.getPrimaryKeyField()) + " found with a null location.");
			}
		}
	}

    /**
     * Creates and adds connecting node vectors in Yard Model map
     */
    private void addConnectionPointsToModel() {

		// Skipped entirely, including the berth-marker command at the end, when the view filter
		// does not ask for connection points.
		if(!isVectorRequired(YardEditorVectorTypeFactory.BIN_PATH_CONNECTION_POINTS)) {
			return;
		}
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		List<ValueObject> vaos = _yardBizFacade.getConnectionPointsForYardBin(_userContext, mc, _yardModelGkey);

		if(vaos != null){
			for(ValueObject cxPoint: vaos){
				Point pointCm = (Point) cxPoint.getFieldValue(YardBizMetafield.ABN_CONNECTION_POINT);
				if(pointCm != null && !pointCm.isEmpty()) {
					Point mapPoint = _referencePoints.convertCmPointToMapPoint(pointCm);
					Number pathIndex = (Number) cxPoint.getFieldValue(YardField.BPH_PATH_INDEX);
					String accessDirection = "";
					YardBinAccessEnum accessEnum = (YardBinAccessEnum) cxPoint.getFieldValue(YardField.BPH_ACCESS_LOCATION);
					if(accessEnum == null) {
						accessEnum = YardBinAccessEnum.UNKNOWN;
					}
					// The node id matches the one that addYardBinPathVectors builds for bin path
					// ends: bin "B01" with path index 2 gives "B01-2-" followed by the access key,
					// and a missing access location uses the UNKNOWN key.
					accessDirection = "-" + accessEnum.getKey();
					String vertexId = cxPoint.getFieldString(BinField.ABN_NAME)+ "-" + pathIndex + accessDirection;
					List<String> startEdgeList = _nodeStartEdgeMap.get(vertexId);
					List<String> endEdgeList = _nodeEndEdgeMap.get(vertexId);

					ZNetworkNode node = new ZNetworkNode(vertexId, new ZPoint(mapPoint.getX(), mapPoint.getY()), startEdgeList, endEdgeList);
					node.setAttribute("gkey", cxPoint.getEntityPrimaryKey());
					node.setAttribute("entityId", cxPoint.getEntityClassName());
					node.setAttribute(YardField.BPH_PATH_INDEX.getFieldId(), pathIndex);
					node.setAttribute(YardField.BPH_ACCESS_LOCATION.getFieldId(), accessEnum.getKey());
					_network.addNode(node);
				} else {
					LOGGER.debug("ConnectionPoint:" + cxPoint.getEntityPrimaryKey() + " found with a null location.");
				}
			}
		}
		// Runs after the connection points whether or not any were found.
		_cmdMgr.executeCommand("addBerthMarkerNodesToYardPathNetworkCommand");
	}

    /**
     * Copies each berth-marker vector into the network as a node with the same id, point, gkey and
     * entityId, so links whose start id matches can attach to it; vectors of other kinds are
     * skipped.
     */
    protected void addBerthMarkerNodes(List<ZVector> inVectors) {
		for(ZVector vector : inVectors) {
			if("BerthMarker".equals(vector.getAttribute("entityId"))) {
				ZPoint vectorPoint = ((ZPoint) vector.getGeometry());
				List<String> startEdgeList = _nodeStartEdgeMap.get(vector.getId());
				List<String> endEdgeList = _nodeEndEdgeMap.get(vector.getId());
				ZNetworkNode node = new ZNetworkNode(vector.getId(), vectorPoint, startEdgeList, endEdgeList);
				node.setAttribute("gkey", vector.getAttribute("gkey"));
				node.setAttribute("entityId", vector.getAttribute("entityId"));
				_network.addNode(node);
			}
		}
    }

	private boolean isVectorRequired(YardEditorVectorTypeFactory.YardEditorVectorType inVectorType) {
		return _editorViewFilter.isRequired(inVectorType);
	}

	public boolean isVisible() {
		return _isVisible;
	}

	public void setVisible(boolean inVisible) {
		this._isVisible = inVisible;
	}

	public void setEditorViewFilter(YardEditorViewFilter inEditorViewFilter) {
		this._editorViewFilter = inEditorViewFilter;
	}

	public void setReferencePoints(MapReferencePoints inReferencePoints) {
		_referencePoints = inReferencePoints;
	}

	/**
	 * Set from the constructor and from the client visibility events; while false, drawn features
	 * are ignored.
	 */
	private boolean _isVisible = true;
    private String _graphName;
    private UserContext _userContext;
	private Serializable _yardModelGkey;
	private IYardBizFacade _yardBizFacade;
	private MapReferencePoints _referencePoints;
	/**
	 * True while the draw-edge control is on; refreshNodes reads it to decide whether to re-add
	 * connection points.
	 */
	private boolean _drawEdgeControlActivated = false;
	/**
	 * Holds the last drawn, unsaved start and end vertices in yard centimetres under "startNode"
	 * and "endNode", handed to the path dialog.
	 */
	private Map<String, Geometry> _unSavedNodes = new HashMap<>();
	private Map<String, JSONArray> _unSavedNodeIntersectedEdges = new HashMap<>();
	/**
	 * Map from a node id to the ids of the edges that start (this map) or end (the next) at it;
	 * they are filled while edges are built and read when nodes are built.
	 */
	private Map<String, List<String>> _nodeStartEdgeMap = new HashMap<>();
	private Map<String, List<String>> _nodeEndEdgeMap = new HashMap<>();

	/**
	 * Attribute key that marks bin path edges as INGRESS or EGRESS.
	 */
	private static final String PATH_TYPE= "pathType";
	private static final String INGRESS = "INGRESS";
	private static final String EGRESS = "EGRESS";
	private static final String INGRESS__EGRESS = "INGRESS_EGRESS";

	/**
	 * The two answers of the ingress-or-egress question shown for bin paths and berth-marker
	 * links.
	 */
	private static final ButtonType INGRESS_BUTTON_TYPE =
			new ButtonType(INGRESS, YardPropertyKeys.LABEL_INGRESS);

	private static final ButtonType EGRESS_BUTTON_TYPE =
			new ButtonType(EGRESS, YardPropertyKeys.LABEL_EGRESS);

	private static final ButtonTypes INGRESS_EGRESS_BUTTON_TYPES = new ButtonTypes(INGRESS__EGRESS,
			new ButtonType[]{INGRESS_BUTTON_TYPE, EGRESS_BUTTON_TYPE});

	private static final Logger LOGGER = Logger.getLogger(YardEditorNetworkManager.class);


}
