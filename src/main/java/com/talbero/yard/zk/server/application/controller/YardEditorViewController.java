/*
 * Drives a ZK yard-model editor page that shows a tiled map image of one yard model, with map
 * layers, toolbar controls, header menus and a right-click context menu. On compose it reads the
 * model key, builds the header menus, then builds the map. The map is built only when the stored
 * tiles match the model's image update time; otherwise a tiling command runs instead. A set of
 * layer managers share the map, the command manager and the reference points, and the reference
 * points decide which toolbar controls are enabled. User actions arrive as commands and are mostly
 * handed to the command manager, except three table views that are kept open and refreshed.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.util.map.TileSetMetadata;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZPopupMenuButton;
import com.talbero.framework.zk.view.map.ZBasicControl;
import com.talbero.framework.zk.view.map.ZBounds;
import com.talbero.framework.zk.view.map.ZControl;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZHoverFeature;
import com.talbero.framework.zk.view.map.ZLayer;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZNetwork;
import com.talbero.framework.zk.view.map.ZPanel;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.framework.zk.view.map.ZXYZLayer;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Window;

public class YardEditorViewController extends GenericAutowireComposer implements IAttributeHolder {
	/**
	 * Runs once after ZK wires the view. The entity key may arrive as a Number or a String, so
	 * "42" and 42 both give 42L. Any other type, or no argument, leaves the key at 0. A
	 * non-numeric string makes Long.parseLong throw NumberFormatException. The command manager
	 * must exist before createHeaderMenu, because the menus build their commands through it. The
	 * header must exist before configureMap, because configureMap ends by refilling the display
	 * button that configureDisplayMenu stores.
	 */
	@Override
	public void doAfterCompose(Component inComp) throws Exception {
		super.doAfterCompose(inComp);

		RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();

		_requestContext = rc;
		_userContext = _requestContext.getUserContext();

		_yardModelGkey = 0;
		Map params = Executions.getCurrent().getArg();
		Object gkeyValue = params.get("entityGkey");
		if (gkeyValue instanceof Number) {
			_yardModelGkey = ((Number) gkeyValue).longValue();
		} else if (gkeyValue instanceof String) {
			_yardModelGkey = Long.parseLong((String) gkeyValue);
		}

		_cmdMgr = new YardEditorCommandManager(this);

		createHeaderMenu();
		configureMap();
	}


	/**
	 * Handles clicks from the actions menu. The three null-spatial view commands are routed to
	 * handlers that keep a single table open per kind. Every other command goes straight to the
	 * command manager. Any exception is passed to MessageUtils.handleException rather than
	 * propagated to ZK.
	 */
	public void onActionClick(Event inEvent)
	{
		try {
			IBaseCommand command = (IBaseCommand) inEvent.getData();
			if (command instanceof VariformUiCommand) {
				// A VariformUiCommand is swapped for the object returned by makeReusable before it
				// is dispatched or its id is read.
				command = ((VariformUiCommand) command).makeReusable();
			}

			if ("viewNullSpatialVerticesCommand".equals(command.getId())) {
				handleNullSpatialVerticesListCommand(command);
			} else if ("viewNullSpatialYardBlocksCommand".equals(command.getId())) {
				handleNullSpatialBlocksListCommand(command);
			} else if ("viewNullSpatialBerthMarkersCommand".equals(command.getId())) {
				handleNullSpatialBerthMarkersListCommand(command);
			} else {
				_cmdMgr.executeCommand(command);
			}
		} catch (Exception e) {
			MessageUtils.handleException(e);
		}
	}

	/**
	 * A table counts as open exactly while its controller is stored in the attribute map under the
	 * matching key.
	 */
	private Boolean isNullSpatialVerticesTableOpen() {
		return getNullSpatialVerticesController() != null;
	}

	private Boolean isNullSpatialBlocksTableOpen() {
		return getNullSpatialBlocksController() != null;
	}
	
	private Boolean isNullSpatialBerthMarkersTableOpen() {
		return getNullSpatialBerthMarkersController() != null;
	}

	/**
	 * The first click executes the view command and then stores the "controller" attribute that
	 * command carries. Later clicks only run the refresh command while that controller is stored.
	 * If the command leaves no controller, nothing usable is stored and the next click opens the
	 * table again. The same pattern holds for the blocks and berth-marker handlers below.
	 */
	private void handleNullSpatialVerticesListCommand(IBaseCommand inCommand) {
		if (isNullSpatialVerticesTableOpen()) {
			// Reuse open table
			_cmdMgr.executeCommand("refreshNullSpatialVerticesTableCommand");
		} else {
			// Open the table for the first time.
			_cmdMgr.executeCommand(inCommand);
			ITableController controller = (ITableController) inCommand.getAttribute("controller");
			// Keep a reference to the open instance
			setAttribute("nullSpatialVerticesTableViewController", controller);
		}
	}

	private void handleNullSpatialBlocksListCommand(IBaseCommand inCommand) {
		if (isNullSpatialBlocksTableOpen()) {
			// Reuse open table
			_cmdMgr.executeCommand("refreshNullSpatialBlocksTableCommand");
		} else {
			// Open the table for the first time.
			_cmdMgr.executeCommand(inCommand);
			ITableController controller = (ITableController) inCommand.getAttribute("controller");
			// Keep a reference to the open instance
			setAttribute("nullSpatialBlocksTableViewController", controller);
		}
	}
	
	private void handleNullSpatialBerthMarkersListCommand(IBaseCommand inCommand) {
		if (isNullSpatialBerthMarkersTableOpen()) {
			// Reuse open table
			_cmdMgr.executeCommand("refreshNullSpatialBerthMarkersTableCommand");
		} else {
			// Open the table for the first time.
			_cmdMgr.executeCommand(inCommand);
			ITableController controller = (ITableController) inCommand.getAttribute("controller");
			// Keep a reference to the open instance
			setAttribute("nullSpatialBerthMarkersTableViewController", controller);
		}
	}

	/**
	 * Handles clicks from the display menu. Each click is dispatched to the command manager, with
	 * the same makeReusable swap and exception handling as onActionClick.
	 */
	public void onDisplayMenuClick(Event inEvent) {
		try {
			IBaseCommand command = (IBaseCommand)inEvent.getData();
			if (command instanceof VariformUiCommand) {
				command = ((VariformUiCommand)command).makeReusable();
			}

			_cmdMgr.executeCommand(command);
		} catch (Exception e) {
			MessageUtils.handleException(e);
		}
	}

	/**
	 * Rebuilds the display menu from the current visibility of each layer. When the list is empty,
	 * for example while every manager is still null, the button keeps its previous commands. The
	 * cast holds because buildDisplayMenuLayerVisibilityCommands creates an ArrayList.
	 */
	private void resetDisplayButtonMenuCommands() {
		ArrayList<IBaseCommand> commands = (ArrayList<IBaseCommand>) buildDisplayMenuLayerVisibilityCommands();
		if (!commands.isEmpty()) {
			_displayButton.removeCommands();
			_displayButton.setCommands(commands);
			configurePopupButtonSecurity(_displayButton);
		}
	}

	/**
	 * Fetches the "displayButton" bean from the request context, styles it, ties it to this view
	 * and strips any commands it already carries.
	 */
	private ZPopupMenuButton getDisplayButton() {
		ZPopupMenuButton displayButton = (ZPopupMenuButton) _requestContext.getBean("displayButton");
		displayButton.setSclass("zebra-table-header-display");
		displayButton.setContextualParent(self);
		displayButton.removeCommands();
		return displayButton;
	}

	/**
	 * Public entry for refreshing the display menu, for example after a layer's visibility
	 * changes.
	 */
	public void resetDisplayButton()	{
		resetDisplayButtonMenuCommands();
	}

	/**
	 * Init member data & clear each control in the toolbar
	 */
	void refreshPage() {
		// Rebuilds the whole map through configureMap, which drops the current map and all layer
		// managers first.
		configureMap();
	}


	/**
	 * Add and enable/disable layers based on current context. Work from bottom up
	 */
	public void initializeLayersAndControls() {
		// The reference point layer is added first because every later manager is given
		// getReferencePoints(), which is null until that manager exists. The path managers must
		// exist before resetControls, updateMapNetwork and the hover control, which all read them
		// without null checks. The RTG network starts hidden and the yard path network starts
		// shown.
		_panel.clearControls();
		addReferencePointLayer();
		addAnchorOriginLayer();
		addYardPerimeterLayer();
		addYardBinLayer();
		addXYAxisLayer();
		addGpsMarkerLayer();
		addYardPathLayers();

		resetDisplayButtonMenuCommands();
		resetControls();

		//display yard path
		_map.setNetworkVisibility(RTG_PATH, Boolean.FALSE);
		_map.setNetworkVisibility(YARD_PATH, Boolean.TRUE);
		updateMapNetwork(YARD_PATH);
		updateMapNetwork(RTG_PATH);
		_map.updateControl(_panel);
		// The yard path hide command runs before the show command, so the sequence ends with the
		// show command.
		_cmdMgr.executeCommand("hideYardPathLayerCommand");
		_cmdMgr.executeCommand("showYardPathLayerCommand");
	}

	/**
	 * Update the network within the map
	 * @param inPathName - network to update
	 */
	protected void updateMapNetwork(String inPathName){
		// Assumes addYardPathLayers has already created a manager for inPathName. An absent or
		// null entry throws NullPointerException here.
		ZNetwork pathNetwork = _pathNetworkManager.get(inPathName).getNetwork();
		_map.updateNetwork(pathNetwork);
	}

	/**
	 * Create the GPS marker layer manager if it does not exist yet
	 */
	private void addGpsMarkerLayer() {
		// Each manager below is created only once per map. Its reference points are pushed again
		// on every call, so later changes to the points reach the existing manager.
		if (_gpsMarkerLayerManager == null) {
			_gpsMarkerLayerManager = new GpsMarkerLayerManager("gpsMarkerLayer", _map, getReferencePoints(), _cmdMgr);
		}
		_gpsMarkerLayerManager.setReferencePoints(getReferencePoints());
	}


	private void addReferencePointLayer()
	{
		if (_referencePointLayerManager == null) {
			_referencePointLayerManager = new YardEditorReferencePointLayerManager("referencePoint", _map, _yardModelGkey, _cmdMgr);
		}
	}


	private void addAnchorOriginLayer()
	{
		if (_anchorOriginLayerManager == null) {
			_anchorOriginLayerManager = new YardEditorAnchorOriginLayerManager("anchorOrigin", _map, getReferencePoints(), _yardModelGkey, _cmdMgr);
		}
		_anchorOriginLayerManager.setReferencePoints(getReferencePoints());
	}


	/**
	 * A null list is ignored, which is also the rule in disableControls.
	 */
	private void enableControls(List<ZControl> inZControlList) {
		if (inZControlList != null) {
			for (ZControl control : inZControlList) {
				control.enable();
			}
		}
	}


	private void disableControls(List<ZControl> inZControlList) {
		if (inZControlList != null) {
			for (ZControl control : inZControlList) {
				control.disable();
			}
		}
	}


	/**
	 * Enable/Disable controls in the toolbar based on current context. Work from bottom up
	 */
	private void resetControls() {
		// Sets control state in three stages. Without enough reference points, only the
		// reference-point controls are enabled. With points but no perimeter, only the perimeter
		// controls are enabled. With both, bin controls and each network follow their layer's
		// visibility, and hover is enabled when at least one of bin, yard path or RTG path is
		// visible. Anchor-origin controls are added to the panel without being enabled or disabled
		// here.
		_panel.clearControls();

		List<ZControl> refControls = _referencePointLayerManager.getControls();
		List<ZControl> anchorOriginControls = _anchorOriginLayerManager.getControls();
		List<ZControl> perimeterControls = _yardPerimeterLayerManager.getControls();
		List<ZControl> binLayerControls = _yardBinLayerManager.getControls();
		List<ZControl> hoverControls = new ArrayList();
		// A new hover control is built on each reset, so the one added to the panel always covers
		// the current layer objects.
		hoverControls.add(getHoverFeatureControl());

		if (referencePointsSet()) {
			disableControls(refControls);
			// Yard fields are loaded before the perimeter check so that isYardPerimeterDefined
			// reflects stored data.
			_yardPerimeterLayerManager.initializeYardFields();
			if (_yardPerimeterLayerManager.isYardPerimeterDefined()) {
				enableControls(perimeterControls);

				if(_yardBinLayerManager.isVisible()) {
					enableControls(binLayerControls);
				} else {
					disableControls(binLayerControls);
				}

				if(_pathNetworkManager.get(YARD_PATH).isVisible()) {
					_pathNetworkManager.get(YARD_PATH).getNetwork().enable();
				} else {
					_pathNetworkManager.get(YARD_PATH).getNetwork().disable();
				}

				if(_pathNetworkManager.get(RTG_PATH).isVisible()) {
					_pathNetworkManager.get(RTG_PATH).getNetwork().enable();
				} else {
					_pathNetworkManager.get(RTG_PATH).getNetwork().disable();
				}

				if(_yardBinLayerManager.isVisible() || _pathNetworkManager.get(YARD_PATH).isVisible() || _pathNetworkManager.get(RTG_PATH).isVisible()) {
					enableControls(hoverControls);
				}else{
					disableControls(hoverControls);
				}
			} else {
				enableControls(perimeterControls);
				disableControls(binLayerControls);
				_pathNetworkManager.get(YARD_PATH).getNetwork().disable();
				_pathNetworkManager.get(RTG_PATH).getNetwork().disable();
				disableControls(hoverControls);
			}
		} else {
			enableControls(refControls);
			disableControls(perimeterControls);
			disableControls(binLayerControls);
			_pathNetworkManager.get(YARD_PATH).getNetwork().disable();
			_pathNetworkManager.get(RTG_PATH).getNetwork().disable();
			disableControls(hoverControls);
		}

		// Controls are added in this fixed order, so the toolbar lists reference, anchor-origin,
		// perimeter, bin and then hover controls.
		_panel.addControls(refControls);
		_panel.addControls(anchorOriginControls);
		_panel.addControls(perimeterControls);
		_panel.addControls(binLayerControls);
		_panel.addControls(hoverControls);
	}


	private void addYardPathLayers()
	{
		// Both path managers are created together, keyed only on the yard path entry being absent
		// or null. configureMap sets both entries to null, so they are rebuilt with every new map.
		if (_pathNetworkManager.get(YARD_PATH) == null) {

			_pathNetworkManager.put(YARD_PATH,new YardEditorNetworkManager(YARD_PATH, _map, getReferencePoints(), _yardModelGkey, _cmdMgr, true));

			//find (or create) the RTG graph.
			IYardBizFacade bizFacade = getYardBizFacade();
			// Asks the facade for the "RTG" graph of this model, creating it if needed, before the
			// RTG manager is constructed. The collected messages are not read here.
			bizFacade.findOrCreateGraph(_userContext, MessageCollectorFactory.createMessageCollector(), _yardModelGkey, "RTG");
			_pathNetworkManager.put(RTG_PATH,new YardEditorNetworkManager(RTG_PATH, _map, getReferencePoints(), _yardModelGkey, _cmdMgr, false));
		}

		_pathNetworkManager.get(YARD_PATH).setReferencePoints(getReferencePoints());
		_pathNetworkManager.get(RTG_PATH).setReferencePoints(getReferencePoints());
	}

	/**
	 * Get the reference to the yard biz facade that owns the yard biz transactions.
	 * @return yard biz facade reference
	 */
	private IYardBizFacade getYardBizFacade() {
		// Looks up the "yardBizFacade" bean from the portal application context on each call.
		return (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
	}

	private void addYardPerimeterLayer()
	{
		if (_yardPerimeterLayerManager == null) {
			_yardPerimeterLayerManager = new YardEditorPerimeterLayerManager("yardPerimeter", _map, getReferencePoints(), _yardModelGkey, _cmdMgr);
		}
		_yardPerimeterLayerManager.setReferencePoints(getReferencePoints());
	}


	private void addYardBinLayer()
	{
		if (_yardBinLayerManager == null) {
			_yardBinLayerManager = new YardEditorBinLayerManager("yard", _map, getReferencePoints(), _yardModelGkey, _cmdMgr);
		}
		_yardBinLayerManager.setReferencePoints(getReferencePoints());
	}


	private void addXYAxisLayer()
	{
		if (_xyAxisLayerManager == null) {
			_xyAxisLayerManager = new YardEditorXYAxisLayerManager("xyAxis", _map, getReferencePoints(), _yardModelGkey, _cmdMgr);
		}
		_xyAxisLayerManager.setReferencePoints(getReferencePoints());
		_xyAxisLayerManager.refresh();
	}


	/**
	 * Hover covers the bin layer, the XY-axis layer and the yard path node and edge layers. The
	 * RTG path layers are not included. The tooltip title is translated through the current
	 * request's message translator.
	 */
	private ZControl getHoverFeatureControl()
	{
		// Hover over the yard bin layer and the XY origin transform layer
		List<ZLayer> layers = new ArrayList();
		layers.add(getYardBinLayerManager().getLayer());
		layers.add(getXYAxisLayerManager().getLayer());

		//Also hover the yard path layers
		layers.add(getYardPathNetworkManager().getNetwork().getNodeLayer());
		layers.add(getYardPathNetworkManager().getNetwork().getEdgeLayer());

		MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();

		ZHoverFeature hoverFeature = new ZHoverFeature("hoverFeature");
		hoverFeature.setDisplayClass("olControlHoverFeature");
		hoverFeature.addLayers(layers);
		hoverFeature.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_HOVER));
		return hoverFeature;
	}


	/**
	 * Builds the tile folder URL as the application URL plus "/images/tiles/" plus the key. For
	 * example, a key of 42 gives "<appUrl>/images/tiles/42". It returns null when there is no
	 * current request context or that context has no application URL.
	 */
	@Nullable
	public static String getMapTilesUrlStringForYardModel(Serializable inYardModelGkey) {
		RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
		if (rc != null) {
			URL url = rc.getApplicationUrl();
			return url != null ? (url.toString() + "/" + "images/tiles/" + inYardModelGkey) : null;
		}
		return null;
	}


	@Nullable
	private TileSetMetadata getTileSetMetadata() {
		// Reads the tile metadata from "TileSetMetadata.xml" inside the model's tile folder. It
		// returns null when no folder URL can be built.
		String tilesUrl = getMapTilesUrlStringForYardModel(_yardModelGkey);
		if (tilesUrl != null) {
			String theUrl = tilesUrl + "/" + "TileSetMetadata.xml";
			return TileSetMetadata.createFromURL(theUrl);
		}
		return null;
	}


	/**
	 * Builds the tile URL template used by the base layer. The source file's last extension is
	 * dropped, so "yard.map.png" becomes "yard.map", giving "<tiles>/yard.map_@{z}_@{y}_@{x}.png"
	 * with zoom, row and column placeholders. A name without a dot is used whole. Missing metadata
	 * or a missing folder URL yields an empty string.
	 */
	private String getBaseLayerUrl(TileSetMetadata inTileSetMetadata) {
		if (inTileSetMetadata == null) {
			return "";
		}

		String fileName = inTileSetMetadata.getSourceFilename();
		int dotIndex = fileName.lastIndexOf('.');
		fileName = dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName;

		String tilesUrl = getMapTilesUrlStringForYardModel(_yardModelGkey);
		if (tilesUrl != null) {
			return tilesUrl + "/" + fileName + "_@{z}_@{y}_@{x}.png";
		} else {
			return "";
		}
	}


	/**
	 * Delete and recreate the map and toolbar of controls based on the current context
	 */
	private void configureMap()
	{
		// Tears down any existing map and sets every manager to null, so the add methods in
		// initializeLayersAndControls build fresh managers bound to the new map. The path entries
		// are set to null rather than removed, and get returns null either way.
		if (_map != null) {
			self.removeChild(_map);
			_map.setParent(null);

			_map = null;
			_baseLayer = null;
			_yardPerimeterLayerManager = null;
			_yardBinLayerManager = null;
			_pathNetworkManager.put(RTG_PATH,null);
			_pathNetworkManager.put(YARD_PATH,null);
			_referencePointLayerManager = null;
			_anchorOriginLayerManager = null;
			_xyAxisLayerManager = null;
			_gpsMarkerLayerManager = null;
			_panel = null;
		}

		// if there was no map image or the current map image is out of date,
		// then init the map image and cancel this configureMap() call,
		// otherwise continue configuring the map
		ValueObject yardModelVao = CrudDelegate.retrieveValueObjectForEntity(_userContext, "YardBinModel", _yardModelGkey, new String[]{YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME.getFieldId()});
		// Only the model's map-image update time is retrieved, as that is the one field needed to
		// decide whether the tiles are current.
		Date yardModelImageUpdateTime = (Date) DateUtil.getDateFromTimestamp(yardModelVao.getFieldDate(YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME));
		TileSetMetadata tsMetadata = getTileSetMetadata();

		// The tiles are regenerated when metadata is missing or the model's image time differs
		// from the tile generation time. A null image time with existing metadata keeps the
		// current tiles. After the early return, _map and _panel stay null until configureMap runs
		// again.
		if (tsMetadata == null || (yardModelImageUpdateTime != null && !yardModelImageUpdateTime.equals(tsMetadata.getGenerationTime()))) {
			_cmdMgr.executeCommand("tileYardModelMapImageCommand");
			return;
		}

		// The tiled image's width is used for both axes, so the extent is a square from (0,0) to
		// (size,size).
		Double size = tsMetadata.getDestinationDimension().getWidth();

		_map = new ZMap();
		_map.setId(MAP);

		_map.setVflex("1");
		_map.setHflex("1");


		_map.setMaxExtent(new ZBounds(Double.valueOf(0.0), Double.valueOf(0.0), size, size));
		// Resolution at the lowest zoom is the width divided by the tile size. For example, 4096 /
		// 256 gives 16 image pixels per screen pixel, which lets the whole image fit in one tile.
		_map.setMaxResolution(size / tsMetadata.getTileSize());
		_map.setUnits("pixels");
		_map.setProjection("custom");
		_map.setZoomLevels(tsMetadata.getZoomLevels());

		// The map goes into the view's last child, while the header menus and the context menu use
		// the first child.
		_map.setParent(self.getLastChild());

		if(_baseLayer == null) {
			_baseLayer = new ZXYZLayer("base", getBaseLayerUrl(tsMetadata));
			_map.addLayer(_baseLayer);
		} else {
			_baseLayer.setUrl(getBaseLayerUrl(tsMetadata));
			_map.updateLayer(_baseLayer);
		}

		_panel = new ZPanel("toolbar");
		// The panel reports control activation and deactivation events. The map reports
		// contextMenuClick events, which the onMapEvent listener turns into a context menu; other
		// event types are ignored.
		_panel.addEventListener(new ZEventListener("controlactivated", true));
		_panel.addEventListener(new ZEventListener("controldeactivated", true));
		_map.addControl(_panel);
		_map.addControl(new ZBasicControl("ZNavigation", "navigation"));

		ZBasicControl overview = new ZBasicControl("ZOverviewMapWithZoomBar", "overview");
		overview.setOption("maximized", true);
		_map.addControl(overview);

		_map.addEventListener(new ZEventListener("contextMenuClick", true));
		_map.addEventListener("onMapEvent", new EventListener() {
			@Override
			public void onEvent(Event inEvent) throws Exception {
				JSONObject event = (JSONObject) inEvent.getData();
				Object eventType = event.get("type");
				if ("contextMenuClick".equals(eventType)) {
					openContextMenuForEvent(event);
				}
			}
		});

		initializeLayersAndControls();
		// Runs after initializeLayersAndControls, which has already refreshed the display menu
		// once.
		resetDisplayButtonMenuCommands();
	}


	/**
	 * Main header container with menus and help button, to "float" above the map, within the view component.
	 */
	private void createHeaderMenu() {
		// The fixed position and a z-index of 1500 keep the header row floating above the map in
		// the view's first child.
		_headerMenuContainer = new Hbox();
		Div wrapper = new Div();

		_headerMenuContainer.setHflex("min");
		_headerMenuContainer.setStyle("float:left; position: fixed; z-index: 1500; margin-top: 9px; margin-left: 3px;");

		wrapper.appendChild(_headerMenuContainer);
		self.getFirstChild().appendChild(wrapper);

		// The model's bin name is read from the AbstractBin entity with the same key and kept for
		// getYardModelBinName.
		_yardModelBinName = (String) FrameworkPresentationUtils.getEntityFieldValue("AbstractBin", _yardModelGkey, BinField.ABN_NAME);

		configureActionsMenu();
		configureDisplayMenu();

		CarinaButton helpButton = PresentationViewHelper.createHelpButton();
		helpButton.setLabel(null);
		// The adapter button is what gets appended to the header. Help is wired to the view's
		// window under the VIEW_YARD_EDITOR variform, and the button is disabled when the HELP
		// action is not granted.
		ZButton adapterButton = (ZButton) (Object) helpButton.getAdapterButton();
		HelpManager.enableHelpOnButton(helpButton, (Window) self.getSpaceOwner(), getVariformId());

		if (!FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.HELP, getVariformId())) {
			helpButton.setEnabled(false);
		}

		_headerMenuContainer.appendChild(adapterButton);
	}


	private void configureActionsMenu() {
		ZPopupMenuButton actionsButton = (ZPopupMenuButton) _requestContext.getBean("actionsButton");
		actionsButton.setSclass("zebra-table-header-actions");
		actionsButton.setContextualParent(self);
		// One list is filled with a group of commands, passed to setCommands, then cleared and
		// refilled for the next group. Access flags are applied once, after every group has been
		// passed.
		List<IBaseCommand> commandList = new ArrayList();

		commandList.add(_cmdMgr.buildCommand("uploadMapImageCommand"));
		commandList.add(_cmdMgr.buildCommand("viewLogicalBlocksCommand"));
		actionsButton.setCommands(commandList);

		commandList.clear();
		commandList.add(_cmdMgr.buildCommand("importCompiledYardFileWrapperCommand"));
		commandList.add(_cmdMgr.buildCommand("exportCompiledYardFileWrapperCommand"));
        commandList.add(_cmdMgr.buildCommand("importBerthsTextFileCommand"));
		commandList.add(_cmdMgr.buildCommand("validateYardModelCommand"));
		commandList.add(_cmdMgr.buildCommand("applyYardModelChangesToYard"));
		actionsButton.setCommands(commandList);

		commandList.clear();
		commandList.add(_cmdMgr.buildCommand("viewNullSpatialYardBlocksCommand"));
		commandList.add(_cmdMgr.buildCommand("viewNullSpatialBerthMarkersCommand"));
		commandList.add(_cmdMgr.buildCommand("deleteBinGeometriesCommand"));
		commandList.add(_cmdMgr.buildCommand("regenAllBinNamesCommand"));
		commandList.add(_cmdMgr.buildCommand("deleteReferencePointsCommand"));
		actionsButton.setCommands(commandList);

		commandList.clear();
		commandList.add(_cmdMgr.buildCommand("setGpsMarkerCommand"));
		commandList.add(_cmdMgr.buildCommand("clearGpsMarkerCommand"));
		actionsButton.setCommands(commandList);

		commandList.clear();
		commandList.add(_cmdMgr.buildCommand("viewNullSpatialVerticesCommand"));
		commandList.add(_cmdMgr.buildCommand("generatePathSpacesCommand"));
		actionsButton.setCommands(commandList);

		configurePopupButtonSecurity(actionsButton);
		_headerMenuContainer.appendChild(actionsButton);
	}


	private void configureDisplayMenu() {
		// This runs before configureMap, so every layer manager is still null and the first
		// command list is empty. The real entries arrive through resetDisplayButtonMenuCommands
		// once the map exists.
		_displayButton = getDisplayButton();
		_displayButton.setCommands(buildDisplayMenuLayerVisibilityCommands());
		configurePopupButtonSecurity(_displayButton);

		_headerMenuContainer.appendChild(_displayButton);
	}


	/**
	 * Adds one toggle per existing manager, in the order bin, yard path, RTG path and XY axes, so
	 * the list holds 0 to 4 commands. Each toggle offers "hide" when the layer is visible and
	 * "show" when it is not, with a label from YardPropertyKeys.
	 */
	private List<IBaseCommand> buildDisplayMenuLayerVisibilityCommands() {
		List<IBaseCommand> commands = new ArrayList();

		if(_yardBinLayerManager != null) {
			if (_yardBinLayerManager.isVisible()) {
				commands.add(_cmdMgr.buildCommand("hideYardBinLayerCommand", YardPropertyKeys.HIDE_YARD_BLOCKS));
			} else {
				commands.add(_cmdMgr.buildCommand("showYardBinLayerCommand", YardPropertyKeys.SHOW_YARD_BLOCKS));
			}
		}


		if(_pathNetworkManager.get(YARD_PATH) != null) {
			if (_pathNetworkManager.get(YARD_PATH).isVisible()) {
				commands.add(_cmdMgr.buildCommand("hideYardPathLayerCommand", YardPropertyKeys.HIDE_YARD_PATH));
			} else {
				commands.add(_cmdMgr.buildCommand("showYardPathLayerCommand", YardPropertyKeys.SHOW_YARD_PATH));
			}
		}

		if(_pathNetworkManager.get(RTG_PATH) != null) {
			if (_pathNetworkManager.get(RTG_PATH).isVisible()) {
				commands.add(_cmdMgr.buildCommand("hideRtgPathLayerCommand", YardPropertyKeys.HIDE_RTG_PATH));
			} else {
				commands.add(_cmdMgr.buildCommand("showRtgPathLayerCommand", YardPropertyKeys.SHOW_RTG_PATH));
			}
		}

		if(_xyAxisLayerManager != null) {
			if (_xyAxisLayerManager.isVisible()) {
				commands.add(_cmdMgr.buildCommand("hideOriginTransformXYAxesCommand", YardPropertyKeys.HIDE_XY_AXIS));
			} else {
				commands.add(_cmdMgr.buildCommand("showOriginTransformXYAxesCommand", YardPropertyKeys.SHOW_XY_AXIS));
			}
		}

		return commands;
	}


	/**
	 * Returns true if both the Reference Points and Yard Perimeter are set/defined.
	 * @return true if both Reference Points and Yard Perimeter are defined
	 */
	public boolean isBasicYardDataSet() {
		// If the perimeter has not been loaded yet, the yard fields are initialized first. The
		// method returns false whenever the reference points fall short of their minimum or no
		// perimeter manager exists.
		boolean isBasicDataSet = false;
		if (referencePointsSet() && _yardPerimeterLayerManager != null) {
			if (_yardPerimeterLayerManager.getYardPerimeter() == null) {
				_yardPerimeterLayerManager.initializeYardFields();
			}
			isBasicDataSet = _yardPerimeterLayerManager.isYardPerimeterDefined();
		}

		return isBasicDataSet;
	}


	private void openContextMenuForEvent(JSONObject inEvent) {
		// pageX, pageY: offset from the upper left corner of the browser window
		Number x = (Number) inEvent.get("pageX");
		Number y = (Number) inEvent.get("pageY");
		x = (x != null) ? x : 0;
		y = (y != null) ? y : 0;


		Map<IBaseCommand, Map<String, Object>> menuCmdsAndArgs = _cmdMgr.getMenuCommandsForEvent(inEvent);
		// Any previous popup is detached before the new commands are checked, so a right-click
		// that yields no commands still closes the old menu.
		if (_contextMenuPopup != null) {
			_contextMenuPopup.detach();
		}

		if (menuCmdsAndArgs == null || menuCmdsAndArgs.isEmpty()) {
			return;
		}

		_contextMenuPopup = new Menupopup();
		_contextMenuPopup.setId("contextMenu");
		_contextMenuPopup.setParent(self.getFirstChild());

		// Each entry pairs a command with its own argument map. The click listener captures both
		// and passes the map to the command manager when the item is chosen.
		for(Map.Entry entry : menuCmdsAndArgs.entrySet()) {
			IBaseCommand command = (IBaseCommand) entry.getKey();
			Menuitem menuItem = new Menuitem(command.getLabel());
			if (command.getIconId() != null) {
				menuItem.setImage(command.getIconId());
			}
			menuItem.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event inEvent) throws Exception {
					try {
						_cmdMgr.executeCommand(command, (Map) entry.getValue());
					} catch (Exception e) {
						MessageUtils.handleException(e);
					}
				}
			});

			// Items the user may not run stay in the menu but are disabled.
			configureContextMenuItemSecurity(menuItem, command);
			menuItem.setParent(_contextMenuPopup);
		}

		_contextMenuPopup.open(x.intValue(), y.intValue());
	}


	/**
	 * Picks the layer to search from the feature's class or entity. Node and edge features are
	 * looked up in the yard path network only, a "YardOriginTransform" entity is looked up in the
	 * XY-axis layer, and everything else falls through to the bin layer.
	 */
	protected ZVector getVectorFromMap(JSONObject inFeature) {
		String featureId = YardEditorUtils.getFeatureId(inFeature);
		String featureClass = YardEditorUtils.getFeatureClass(inFeature);
		String featureEntity = (String) YardEditorUtils.getFeatureAttribute(inFeature, "entityId");

		ZVector vector;

		if("GeometricNet.Feature.Vector.Node".equals(featureClass)) {
			vector = getYardPathNetworkManager().getNetwork().getNodeLayer().getVector(featureId);
		} else if("GeometricNet.Feature.Vector.Edge".equals(featureClass)) {
			vector = getYardPathNetworkManager().getNetwork().getEdgeLayer().getVector(featureId);
		} else if("YardOriginTransform".equals(featureEntity)) {
			vector = getXYAxisLayerManager().getLayer().getVector(featureId);
		} else {
			vector = getYardBinLayerManager().getLayer().getVector(featureId);
		}

		return vector;
	}


	/**
	 * utility method to configure the security for a collection of command objects. Commands are typically defined within a
	 * menu button control. This method will configure the security for each of the menu buttons' contents.
	 */
	private static void configurePopupButtonSecurity(ZPopupMenuButton inButton) {
		// Unlike context menu items, popup items are not disabled here. Each one receives an
		// "accessAllowed" attribute holding the grant result, and entries with a null item or null
		// command are skipped.
		Map<IBaseCommand, Component> commandMap = inButton.getCommandMap();

		for (Map.Entry<IBaseCommand, Component> mapEntry : commandMap.entrySet()) {
			Component menuItem = mapEntry.getValue();
			IBaseCommand command = mapEntry.getKey();

			if (menuItem != null && command != null) {
				menuItem.setAttribute("accessAllowed", isGrantedBySecurity(command.getUserAction()));
			}
		}
	}


	private static void configureContextMenuItemSecurity(Menuitem inMenuItem, IBaseCommand inCommand)
	{
		// A null command leaves the item enabled.
		if(inCommand != null)
		{
			boolean isGranted = isGrantedBySecurity(inCommand.getUserAction());
			inMenuItem.setDisabled(!isGranted);
		}
	}


	/**
	 * Checks whether the given user action is granted for the yard editor view; no action means granted.
	 */
	private static boolean isGrantedBySecurity(String inUserActionId) {
		// The action id is converted with UserAction.valueOf and checked against the
		// VIEW_YARD_EDITOR variform.
		boolean isGranted;

		if (inUserActionId != null) {
			UserAction userAction = UserAction.valueOf(inUserActionId);
			isGranted = FrameworkPresentationUtils.isGrantedBySecurity(userAction, getVariformId());
		} else {
			isGranted = true;
		}

		return isGranted;
	}


	/**
	 * Clearing the stored controller makes the next view click open a new vertices table instead
	 * of refreshing. The blocks and berth-marker variants below follow the same rule.
	 */
	public void removeNullSpatialVerticesController() {
		setAttribute("nullSpatialVerticesTableViewController", null);
	}


	public void removeNullSpatialBlocksController() {
		setAttribute("nullSpatialBlocksTableViewController", null);
	}
	
	public void removeNullSpatialBerthMarkersController() {
		setAttribute("nullSpatialBerthMarkersTableViewController", null);
	}

	public ITableController getNullSpatialVerticesController() {
		return (ITableController) getAttribute("nullSpatialVerticesTableViewController");
	}

	public ITableController getNullSpatialBlocksController() {
		return (ITableController) getAttribute("nullSpatialBlocksTableViewController");
	}
	
	public ITableController getNullSpatialBerthMarkersController() {
		return (ITableController) getAttribute("nullSpatialBerthMarkersTableViewController");
	}

	private static String getVariformId()
	{
		return "VIEW_YARD_EDITOR";
	}

	// IAttributeHolder implementation
	public Object getAttribute(Object inKey) {
		return _attributes.get(inKey);
	}


	public void setAttribute(Object inKey, Object inValue) {
		_attributes.put((String) inKey, inValue);
	}


	/**
	 * Callers get a read-only view, and changes must go through setAttribute or setAttributes.
	 */
	public Map<String, Object> getAttributes() {
		return Collections.unmodifiableMap(_attributes);
	}


	/**
	 * Entries from the given map are added and replace existing keys; keys absent from it are
	 * kept.
	 */
	public void setAttributes(Map inMap) {
		_attributes.putAll(inMap);
	}


	// Getters
	protected RequestContext getRequestContext() {
		return _requestContext;
	}

	/**
	 * Returns the key as a boxed Long, which is 0 when no usable entityGkey argument was passed.
	 */
	protected Serializable getYardModelGkey() {
		return _yardModelGkey;
	}

	protected String getYardModelBinName() {
		return _yardModelBinName;
	}

	protected ZMap getMap() {
		return _map;
	}

	protected GpsMarkerLayerManager getGpsMarkerLayerManager() {
		return _gpsMarkerLayerManager;
	}

	protected YardEditorBinLayerManager getYardBinLayerManager() {
		return _yardBinLayerManager;
	}

	protected YardEditorNetworkManager getYardPathNetworkManager() {
		return getYardPathNetworkManager(YARD_PATH);
	}

	protected YardEditorNetworkManager getYardPathNetworkManager(String inPathName) {
		return _pathNetworkManager.get(inPathName);
	}

	protected YardEditorPerimeterLayerManager getYardPerimeterLayerManager() {
		return _yardPerimeterLayerManager;
	}

	protected YardEditorXYAxisLayerManager getXYAxisLayerManager() {
		return _xyAxisLayerManager;
	}

	protected YardEditorAnchorOriginLayerManager getAnchorOriginLayerManager() {
		return _anchorOriginLayerManager;
	}


	@Nullable
	private MapReferencePoints getReferencePoints() {
		// Returns null until the reference point manager exists, and every manager created before
		// that receives null.
		return (_referencePointLayerManager != null) ? _referencePointLayerManager.getReferencePoints() : null;
	}


	private boolean referencePointsSet() {
		// Reference points count as set only when at least the minimum the points object requires
		// are present. For example, with a minimum of 2 and only 1 point placed, the result is
		// false.
		return (_referencePointLayerManager != null &&
				_referencePointLayerManager.getReferencePoints() != null &&
				(_referencePointLayerManager.getReferencePoints().size() >= _referencePointLayerManager.getReferencePoints().getMinimumReferencePoints()));
	}


	/**
	 * Holds the open null-spatial table controllers under their attribute keys, along with any
	 * attributes set from outside.
	 */
	protected Map<String, Object>		_attributes = new HashMap<String, Object>();
	private UserContext					_userContext;
	private RequestContext				_requestContext;
	private Serializable				_yardModelGkey;
	private String						_yardModelBinName;
	ZPopupMenuButton					_displayButton;
	private ZMap						_map;
	private ZXYZLayer					_baseLayer;
	private ZPanel						_panel;
	private Hbox						_headerMenuContainer;
	private Menupopup					_contextMenuPopup;
	private IMapCommandManager			_cmdMgr;

	private YardEditorBinLayerManager 								_yardBinLayerManager;
	/**
	 * Holds the yard path and RTG path network managers under YARD_PATH and RTG_PATH. A null value
	 * means the manager has not been built for the current map.
	 */
	private Map<String, YardEditorNetworkManager> 					_pathNetworkManager = new HashMap();
	private YardEditorPerimeterLayerManager							_yardPerimeterLayerManager;
	private YardEditorReferencePointLayerManager					_referencePointLayerManager;
	private YardEditorAnchorOriginLayerManager 						_anchorOriginLayerManager;
	private YardEditorXYAxisLayerManager							_xyAxisLayerManager;
	private GpsMarkerLayerManager									_gpsMarkerLayerManager;

	protected static final String YARD_PATH = "yardPath";
	protected static final String RTG_PATH = "rtgPath";

	private static final String MAP = "map";
}
