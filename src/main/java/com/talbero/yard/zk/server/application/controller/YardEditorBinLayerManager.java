/*
 * Shows a yard's bins (stack and non-stack blocks, track plans with their rail and crane tracks,
 * and berths), berth markers and transfer-zone associations as features of one vector layer on a
 * ZK map. Drawing and editing on that layer become server-side changes. The constructor wires
 * client-side listeners and a bounding-box strategy, and one "onMapEvent" listener sends each map
 * event by type to the refresh, add, modify and visibility handlers. Features are rebuilt from
 * facade queries and kept only if they intersect the current view polygon, which is held in cm
 * coordinates. Bin geometries are cached per gkey in _binValueMap until a refresh or an edit
 * clears the entry. New features open a New/Existing dialog that runs a command. Moved features
 * are rotated and translated and written back through the spatial facade and CrudDelegate.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.metafields.MetafieldId;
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
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.view.ColorHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.JSONBuilder;
import com.talbero.framework.zk.view.map.ZBounds;
import com.talbero.framework.zk.view.map.ZControl;
import com.talbero.framework.zk.view.map.ZDrawFeature;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZLinearRing;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZModifyFeature;
import com.talbero.framework.zk.view.map.ZMultiPolygon;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.framework.zk.view.map.ZStrategy;
import com.talbero.framework.zk.view.map.ZStyle;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.ulcjava.base.application.util.Color;
import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.precision.SimpleGeometryPrecisionReducer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * Layer manager whose shared state (view polygon, zoom, geometry cache, pending track-plan and
 * berth keys) is read and written by the map event handlers in the order those events arrive.
 */
public class YardEditorBinLayerManager extends AbstractVectorLayerManager {

	/**
	 * The user and request contexts are taken from the ZK request that is current at construction,
	 * and every later handler reuses them. The reference points must convert between map, cm and
	 * lon/lat coordinates before the first map event arrives.
	 */
	public YardEditorBinLayerManager(String inName, ZMap inMap, MapReferencePoints inReferencePoints, Serializable inYardModelGkey, IMapCommandManager inCommandManager) {

		super(inName, inMap, inCommandManager);
		_yardModelGkey = inYardModelGkey;
		_referencePoints = inReferencePoints;
		_yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		_spatialBizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
		_userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
		_requestContext = ZkRequestContextFactory.currentZkRequestContext();

		// After an edit, the client sets the modify control back to rotate-and-drag, so reshaping
		// enabled for one feature does not carry over to the next one.
		ZEventListener afterModificationListener = new ZEventListener("afterfeaturemodified");
		afterModificationListener.setFireServerEvent(true);
		afterModificationListener.setClientSideAction(
				"zmap._olMap.getControlsBy('name', 'modifyFeature')[0].mode = " +
						"OpenLayers.Control.ModifyFeature.ROTATE | OpenLayers.Control.ModifyFeature.DRAG;");
		_layer.addEventListener(afterModificationListener);

		// Only features whose subType is NSB, TPP or BTH may also be reshaped. These are the sub
		// types the non-stack dialog assigns. Stack blocks and tracks can only be rotated and
		// dragged, and updateBinGeometriesWithChildren relies on this because it recovers one
		// rigid rotation plus a translation from two vertices.
		ZEventListener beforeModificationListener = new ZEventListener("beforefeaturemodified");
		beforeModificationListener.setClientSideAction(
				"var fieldId = evt.feature.attributes.subType;" +
						"if (fieldId === 'NSB' || " +
						"   fieldId === 'TPP' || " +
						"   fieldId === 'BTH') {" +
						"   zmap._olMap.getControlsBy('name', 'modifyFeature')[0].mode = " +
						"   OpenLayers.Control.ModifyFeature.ROTATE | " +
						"   OpenLayers.Control.ModifyFeature.DRAG | OpenLayers.Control.ModifyFeature.RESHAPE;" +
						"}");
		beforeModificationListener.setFireServerEvent(true);
		_layer.addEventListener(beforeModificationListener);

		// The bounding-box strategy, together with the refreshbbox and visibilitychanged
		// listeners, makes the client report its visible extent and layer visibility back to the
		// server.
		ZStrategy bboxStrategy = new ZStrategy("ZBBOX");
		bboxStrategy.setOption("resFactor", 2);
		_layer.addStrategy(bboxStrategy);
		_layer.addEventListener(new ZEventListener("refreshbbox", true));
		_layer.addEventListener(new ZEventListener("visibilitychanged", true));

		// The default style computes fill, label, font size and point radius per feature through
		// client-side context functions. The select style only turns the stroke white.
		ZStyle style = getYardBinLayerDefaultStyle();
		_layer.addStyle(style);
		style = ZVector.getStyle("select");
		style.setAttribute("strokeColor", "#FFFFFF");
		_layer.addStyle(style);


		// Dispatches on the event's "type" string. Types not listed here are ignored on the
		// server.
		_map.addEventListener("onMapEvent", new EventListener() {
			public void onEvent(Event inEvent) throws Exception {
				JSONObject event = (JSONObject) inEvent.getData();
				if ("refreshbbox".equals(event.get("type"))) {
					onRefreshBbox(event);
				} else if ("featureadded".equals(event.get("type"))) {
					onFeatureAdded(event);
				} else if ("afterfeaturemodified".equals(event.get("type"))) {
					onFeatureModified(event);
				} else if ("visibilitychanged".equals(event.get("type"))) {
					onVisibilityChanged(event);
				}
			}
		});

		// Hidden draw controls are added after the layer and its listeners are set up, so the
		// controls draw into a layer that is already configured.
		addHiddenControls();
	}

	/**
	 * Adds draw controls for rail tracks, crane tracks and berth markers straight to the map
	 * instead of to the list from getControls, so they get no toolbar button. Each one fires
	 * featureadded, which onVectorFeatureAdded routes by control name. The matching dialogs
	 * deactivate them by name once the user has chosen an option.
	 */
	private void addHiddenControls() {
		ZDrawFeature drawRailTrackControl = new ZDrawFeature(_layer, "drawRailTrack");
		drawRailTrackControl.setHandler("ZPathHandler");
		drawRailTrackControl.addEventListener(new ZEventListener("featureadded", true));
		_map.addControl(drawRailTrackControl);

		ZDrawFeature drawCraneTrackControl = new ZDrawFeature(_layer, "drawCraneTrack");
		drawCraneTrackControl.setHandler("ZPathHandler");
		drawCraneTrackControl.addEventListener(new ZEventListener("featureadded", true));
		_map.addControl(drawCraneTrackControl);

		ZDrawFeature drawBerthMarkerControl = new ZDrawFeature(_layer, "drawBerthMarker");
		drawBerthMarkerControl.setHandler("ZPointHandler");
		drawBerthMarkerControl.addEventListener(new ZEventListener("featureadded", true));
		_map.addControl(drawBerthMarkerControl);
	}

	/**
	 * Builds the default style. Values written as ${name} are resolved on the client by the
	 * context functions registered below under the same names.
	 */
	private ZStyle getYardBinLayerDefaultStyle() {
		ZStyle style = ZVector.getStyle("default");
		style.setAttribute("fillColor", "${getFillColor}");
		style.setAttribute("fillOpacity", "0.5");
		style.setAttribute("strokeColor", "#000000");
		style.setAttribute("strokeWidth", "2");

		style.setAttribute("fontColor", "#000000");
		style.setAttribute("fontWeight", "bold");
		style.setAttribute("fontSize", "${getFontSize}");
		style.setAttribute("fontFamily", "Arial");
		style.setAttribute("label", "${getLabel}");
		style.setAttribute("labelAlign", "cm");
		style.setAttribute("labelBaseline", "bottom");

		style.setAttribute("pointRadius", "${getPointRadius}");

		// Labels are drawn only for saved features (those with a gkey) that are not transfer-zone
		// associations. A freshly drawn shape has no gkey and so no label.
		style.setContextAttribute("getLabel", "if (feature.attributes.gkey && feature.attributes.entityId !== 'TransferZoneAssociation') {" +
				"return feature.label;" +
				"} else return '';");

		// Font size grows linearly with zoom. For example, zoom index 9 on a map with 20 levels
		// gives zoom 10 and round(30*10/20) = 15, so "15pt". Without a layer it falls back to
		// "10pt".
		style.setContextAttribute("getFontSize", "if (feature.layer) {" +
				"   var zoom = feature.layer.map.getZoom() + 1;" +
				"   var maxZoom = feature.layer.map.numZoomLevels;" +
				"   var fontSize = Math.round((30 * zoom/maxZoom)) + 'pt';" +
				"   return fontSize;" +
				" } else return '10pt';");


		// Builds a JavaScript if/else-if chain that matches the feature's blkType against each
		// block type's translated code. For three types it produces "if (A) {...}else if  (B)
		// {...}else if  (C) {...}" and then the final else. The codes must be translated with the
		// same translator that sets blkType on vectors, or no branch will match.
		MessageTranslator translator = _requestContext.getMessageTranslator();
		String typeField = "blkType";
		StringBuilder sb = new StringBuilder();
		List typeList = YardBlockTypeEnum.getEnumList();
		for (int i = 0; i < typeList.size(); i++) {
			YardBlockTypeEnum blockType = (YardBlockTypeEnum) typeList.get(i);
			String code = translator.getMessage(blockType.getCodePropertyKey());
			Color backgroundColor = ColorHelper.getEnumColor(blockType);
			// %02x gives two lowercase hex digits per channel. For example, red 255, green 128 and
			// blue 0 give "#ff8000".
			String fillColor = String.format("#%02x%02x%02x", backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue());

			if (i == 0) {
				sb.append("if");
			}
			sb.append(" (feature.attributes." + typeField + " === '" + code + "') { return '" + fillColor + "';}");

			if (i < typeList.size() - 1) {
				sb.append("else if ");
			}
		}
		// Unmatched block types fall back to the UNKNOWN color when the feature has a gkey.
		// Unsaved drawn features without a gkey are drawn orange.
		Color backgroundColor = ColorHelper.getEnumColor(YardBlockTypeEnum.UNKNOWN);
		String fillColor = String.format("#%02x%02x%02x", backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue());
		sb.append("else { if (feature.attributes.gkey) {return '" + fillColor + "';} else return 'orange';}");
		style.setContextAttribute("getFillColor", sb.toString());

		// Point radius is round(10 / (maxZoom/zoom)). For example, index 9 of 20 levels gives
		// 10/(20/10) = 5. Without a layer it returns 6.
		style.setContextAttribute("getPointRadius", "if (feature.layer) {" +
				"   var zoom = feature.layer.map.getZoom() + 1;" +
				"   var maxZoom = feature.layer.map.numZoomLevels;" +
				"   var pointRadius = Math.round(10 / (maxZoom/zoom));" +
				"   return pointRadius;" +
				"} else return 6;");

		return style;
	}

	/**
	 * Returns the toolbar controls. A stack block is drawn as a single click point, non-stack
	 * blocks and track plans as free polygons, and berths with the regular-polygon handler set to
	 * irregular, so width and height can differ. All four draw controls share one featureadded
	 * listener. The modify control starts in ROTATEDRAG mode, and the constructor's listeners
	 * widen that mode per feature.
	 */
	protected List<ZControl> getControls() {
		List<ZControl> controls = new ArrayList<ZControl>();
		MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
		ZEventListener featureListener = new ZEventListener("featureadded");
		featureListener.setFireServerEvent(true);
		ZDrawFeature drawFeature = new ZDrawFeature(_layer, "drawStackBlock");
		drawFeature.setDisplayClass("olControlS");
		drawFeature.setHandler("ZPointHandler");
		drawFeature.addEventListener(featureListener);
		drawFeature.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_CREATE_STACK_BLOCK));
		controls.add(drawFeature);
		drawFeature = new ZDrawFeature(_layer, "drawNonStackBlock");
		drawFeature.setDisplayClass("olControlN");
		drawFeature.setHandler("ZPolygonHandler");
		drawFeature.addEventListener(featureListener);
		drawFeature.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_CREATE_NON_STACK_BLOCK));
		controls.add(drawFeature);
		drawFeature = new ZDrawFeature(_layer, "drawTrackPlan");
		drawFeature.setDisplayClass("olControlR");
		drawFeature.setHandler("ZPolygonHandler");
		drawFeature.addEventListener(featureListener);
		drawFeature.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_CREATE_TRACK_PLAN));
		controls.add(drawFeature);
		drawFeature = new ZDrawFeature(_layer, "drawBerth");
		drawFeature.setDisplayClass("olControlB");
		drawFeature.setHandler("ZRegularPolygonHandler");
		drawFeature.setOption("handlerOptions", JSONBuilder.createObject().put("irregular", true));
		drawFeature.addEventListener(featureListener);
		drawFeature.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_CREATE_BERTH));
		controls.add(drawFeature);

		ZModifyFeature modify = new ZModifyFeature(_layer, "modifyFeature", "ROTATEDRAG");
		modify.setDisplayClass("olControlReshapeFeature");
		modify.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_MODIFY_YARD_BLOCK));
		controls.add(modify);

		return controls;
	}

	/**
	 * Handles only OpenLayers vector features whose event carries a source object. The source's
	 * "name" is the draw control's name, and that name picks the creation flow.
	 */
	private void onFeatureAdded(JSONObject inEvent) {
		if (inEvent.get("feature") == null) {
			LOGGER.error("Event object does not contain a valid feature!");
			return;
		}
		JSONObject feature = (JSONObject) inEvent.get("feature");
		if ("OpenLayers.Feature.Vector".equals(feature.get("CLASS_NAME"))) {
			JSONObject eventSource = (JSONObject) inEvent.get("object");
			if (eventSource != null) {
				onVectorFeatureAdded(feature, (String) eventSource.get("name"));
			}
		}
	}

	/**
	 * Polygon-shaped bins go to the shared non-stack dialog as raw JSON geometry. Tracks and berth
	 * markers are converted to yard coordinates in their own handlers first. Unknown control names
	 * are only logged.
	 */
	private void onVectorFeatureAdded(JSONObject inFeature, String inControlName) {
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		if ("drawNonStackBlock".equals(inControlName) || "drawTrackPlan".equals(inControlName) || "drawBerth".equals(inControlName)) {
			showOptionAddNewOrExistingNonStackFeature(inControlName, geometry);
		} else if ("drawStackBlock".equals(inControlName)) {
			showOptionAddNewOrExistingStackFeature(geometry);
		} else if ("drawRailTrack".equals(inControlName)) {
			onRailTrackAdded(inFeature);
		} else if ("drawCraneTrack".equals(inControlName)) {
			onCraneTrackAdded(inFeature);
		} else if ("drawBerthMarker".equals(inControlName)) {
			onBerthMarkerAdded(inFeature);
		} else {
			LOGGER.debug("command not found for control name: " + inControlName);
		}
	}

	/**
	 * Bin features are recognised by a subType that is a bin sub type, and berth markers by
	 * entityId. Anything else, such as a transfer-zone association, is ignored after an edit.
	 */
	private void onFeatureModified(JSONObject inEvent) {
		if (inEvent.get("feature") == null) {
			LOGGER.error("Event object does not contain a valid feature!");
			return;
		}
		JSONObject feature = (JSONObject) inEvent.get("feature");
		String entityId = (String) YardEditorUtils.getFeatureAttribute(feature, "entityId");
		String subType = (String) YardEditorUtils.getFeatureAttribute(feature, "subType");
		boolean isBinFeature = subType != null &&
				AbstractBin.isBinSubTypeInstanceOf(subType, AbstractBin.class);
		if (isBinFeature) {
			onBinFeatureModified(feature);
		} else if ("BerthMarker".equals(entityId)) {
			onBerthMarkerModified(feature);
		}
	}

	/**
	 * Turns the client's extent into a closed cm polygon: the four corners, with the first corner
	 * repeated to close the ring. It then updates the layer to match. Nothing happens until basic
	 * yard data is set.
	 */
	private void onRefreshBbox(JSONObject inEvent) {
		if (inEvent.get("bounds") == null) {
			LOGGER.error("Event object does not contain a valid bounds!");
			return;
		}
		JSONObject bounds = (JSONObject) inEvent.get("bounds");
		Number left = (Number) bounds.get("left");
		Number right = (Number) bounds.get("right");
		Number top = (Number) bounds.get("top");
		Number bottom = (Number) bounds.get("bottom");

		GeometryFactory gf = new GeometryFactory();

		if (((YardEditorCommandManager) _cmdMgr).isBasicYardDataSet()) {
			Point leftBottom = _referencePoints.convertMapPointToCmPoint(gf.createPoint(new Coordinate(left.doubleValue(), bottom.doubleValue())));
			Point leftTop = _referencePoints.convertMapPointToCmPoint(gf.createPoint(new Coordinate(left.doubleValue(), top.doubleValue())));
			Point rightTop = _referencePoints.convertMapPointToCmPoint(gf.createPoint(new Coordinate(right.doubleValue(), top.doubleValue())));
			Point rightBottom = _referencePoints.convertMapPointToCmPoint(gf.createPoint(new Coordinate(right.doubleValue(), bottom.doubleValue())));

			Geometry boundary = gf.createPolygon(
					gf.createLinearRing(
							new Coordinate[]{
									leftBottom.getCoordinate(),
									leftTop.getCoordinate(),
									rightTop.getCoordinate(),
									rightBottom.getCoordinate(),
									leftBottom.getCoordinate()
							}), null);

			// Must be read before _mapZoom is replaced, because shouldIncludeChildrenInBinVector
			// reads that field.
			boolean wasIncludingChildren = shouldIncludeChildrenInBinVector();

			_mapBoundsPolygon = boundary;
			_mapResolution = (Number) inEvent.get("resolution");
			_mapZoom = (Number) inEvent.get("zoom");

			boolean nowIncludingChildren = shouldIncludeChildrenInBinVector();

			// Crossing into or out of the deepest zoom changes every bin's multipolygon, since
			// children are added or dropped. That is why the whole layer is rebuilt in that case.
			// Otherwise only the difference is sent.
			if (_layer != null) {
				if (wasIncludingChildren != nowIncludingChildren) {
					_layer.clearVectors();
					_layer.addVector(getYardBinLayerVectors());
				} else {
					List<ZVector> vectorsToAdd = new ArrayList<ZVector>();
					List<ZVector> vectorsToDelete = new ArrayList<ZVector>();

					// Vectors are matched by feature id. Ids already present are kept and not
					// resent, and new ids are added. Each matched id is removed from this map, so
					// whatever is left afterwards is no longer in view.
					Map<String, ZVector> wereVisibleVectors = _layer.getVectorMap();

					List<ZVector> nowVisibleVectors = getYardBinLayerVectors();

					for (ZVector visibleVector : nowVisibleVectors) {
						ZVector wasVisibleVector = wereVisibleVectors.get(visibleVector.getId());

						if (wasVisibleVector == null) {
							vectorsToAdd.add(visibleVector);
						}

						wereVisibleVectors.remove(visibleVector.getId());
					}

					for (ZVector noLongerVisibleVector : wereVisibleVectors.values()) {
						vectorsToDelete.add(noLongerVisibleVector);
					}

					for (ZVector vector : vectorsToAdd) {
						_map.updateOrAddVectorLayerFeature(_layer, vector);
					}

					for (ZVector vector : vectorsToDelete) {
						_map.removeVectorLayerFeature(_layer, vector);
					}
				}
				// The strategy is given the resolution and bounds that were just handled before
				// the layer update is pushed to the client.
				ZStrategy bboxStrategy = _layer.getStrategy("ZBBOX");
				if (bboxStrategy != null) {
					bboxStrategy.setOption("resolution", _mapResolution);
					bboxStrategy.setOption("bounds", new ZBounds(bounds));
				}
				_map.updateLayer(_layer);
			}
		}
	}

	/**
	 * Reacts only to the vector layer whose name equals this manager's name. It stores the new
	 * visibility, resets the display button, and then shows or filters the yard bin paths to
	 * match.
	 */
	private void onVisibilityChanged(JSONObject inEvent) {
		JSONObject eventSource = (JSONObject) inEvent.get("object");
		if (eventSource != null && "com.talbero.OpenLayers.Layer.Vector".equals(eventSource.get("CLASS_NAME"))) {
			String layerName = (String) eventSource.get("name");
			if (getName().equals(layerName)) {
				JSONObject attributes = (JSONObject) eventSource.get("attributes");
				_isVisible = (Boolean) attributes.get("visibility");
				_cmdMgr.executeCommand("resetDisplayButtonCommand");
				//Update the yard associations display.
				if (_isVisible) {
					_cmdMgr.executeCommand("restoreYardBinPathsCommand");
				} else {
					_cmdMgr.executeCommand("filterYardBinPathsCommand");
				}
			}
		}
	}


	/**
	 * Returns an empty list until basic yard data is set. Otherwise it collects blocks, then track
	 * plans with their tracks, then berths with their markers, then transfer-zone associations.
	 */
	private List<ZVector> getYardBinLayerVectors() {
		List<ZVector> vectors = new ArrayList<ZVector>();
		if (((YardEditorCommandManager) _cmdMgr).isBasicYardDataSet()) {
			addBlockVectors(vectors);
			addTrackPlanVectors(vectors);
			addBerthVectors(vectors);
			addTransferZoneAssociationVectors(vectors);
		}
		return vectors;
	}

	/**
	 * The cache is cleared before rebuilding, so every geometry is reloaded from the facade. If no
	 * refreshbbox has arrived yet, _mapBoundsPolygon is null and no bins, markers or associations
	 * are produced.
	 */
	public void refresh() {
		super.refresh();
		_binValueMap = null;
		_layer.clearVectors();

		refreshNullSpatialTableViews();

		_layer.addVector(getYardBinLayerVectors());
		_map.updateLayer(_layer);

	}

	/**
	 * Also refreshes the tables listing blocks and berth markers, since a full refresh can change
	 * which entries lack geometry.
	 */
	private void refreshNullSpatialTableViews() {
		_cmdMgr.executeCommand("refreshNullSpatialBlocksTableCommand");
		_cmdMgr.executeCommand("refreshNullSpatialBerthMarkersTableCommand");
	}

	/**
	 * Updates just one feature when it can. CREATE or UPDATE of anything other than a BerthMarker
	 * re-reads the bin and replaces its vector. DELETE removes the vector that carries the gkey.
	 * Every other case falls back to a full refresh: null arguments, a BerthMarker, or a value
	 * object that is not found. DELETE never does.
	 */
	public void refresh(Serializable inBinGkey, String inClassName, FormAction inFormAction) {
		boolean refreshAll = true;
		if (inBinGkey != null && inClassName != null && inFormAction != null) {
			if ((FormAction.CREATE.equals(inFormAction) ||
					FormAction.UPDATE.equals(inFormAction)) &&
					!"BerthMarker".equals(inClassName)) {
				// Reads the name, the sub type and a third field. The third field is the block
				// type only for AbstractYardBlock; for other classes the gkey fills that slot, so
				// isFieldPresent on the block type is false and the block type key becomes "".
				ValueObject vao =
						CrudDelegate.retrieveValueObjectForEntity(_userContext, inClassName, inBinGkey,
								new String[]{BinField.ABN_NAME.getFieldId(), BinField.ABN_SUB_TYPE.getFieldId(),
										"AbstractYardBlock".equals(inClassName) ? YardField.AYBLK_BLOCK_TYPE.getFieldId() :
												BinField.ABN_GKEY.getFieldId()});
				if (vao != null) {
					MessageTranslator translator = _requestContext.getMessageTranslator();
					if (_binValueMap != null) {
						// Stores null instead of removing the entry. getBinValueMap treats a null
						// entry as a miss, so the next lookup reloads the edited geometry.
						_binValueMap.put(inBinGkey, null);
					}
					ZVector binVector = getVectorForBin(inBinGkey, vao.getFieldString(BinField.ABN_NAME), vao.getEntityClassName(),
							vao.getFieldString(BinField.ABN_SUB_TYPE), vao.isFieldPresent(YardField.AYBLK_BLOCK_TYPE) ?
							translator.getMessage(((YardBlockTypeEnum) vao.getFieldValue(YardField.AYBLK_BLOCK_TYPE)).getCodePropertyKey()) :
							"");
					_map.updateOrAddVectorLayerFeature(_layer, binVector);
					refreshAll = false;
				}
			} else if (FormAction.DELETE.equals(inFormAction)) {
				ZVector binVector = _layer.getVectorWithAttribute("gkey", inBinGkey);
				if (binVector != null) {
					if (_binValueMap != null) {
						_binValueMap.put(inBinGkey, null);
					}
					_map.removeVectorLayerFeature(_layer, binVector);
				}
			}
		}
		if (refreshAll) {
			refresh();
		}
	}

	/**
	 * Returns the cached name-and-polygon map for a bin, loading it on a miss. The returned map
	 * holds the bin itself plus, depending on sub type, descendants of a given class: YardStack
	 * for stack blocks, TrackSpot for rail tracks and AbstractBin for unmatched sub types. It
	 * passes a null class for a null sub type, track plans, berths, non-stack blocks and crane
	 * tracks. The checks run in order and the first match wins.
	 */
	private Map<Serializable, ValueHolder> getBinValueMap(Serializable inBinGkey, String inBinSubType) {
		if (_binValueMap == null) {
			_binValueMap = new HashMap<Serializable, Map<Serializable, ValueHolder>>();
		}
		Map<Serializable, ValueHolder> result = _binValueMap.get(inBinGkey);
		if (result == null) {
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			// A null sub type comes from the transfer-zone lookups, which need only the two bins'
			// own polygons.
			if (inBinSubType == null) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, null,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else if (AbstractBin.isBinSubTypeInstanceOf(inBinSubType, StackBlock.class)) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, YardStack.class,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else if (AbstractBin.isBinSubTypeInstanceOf(inBinSubType, TrackPlan.class)) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, null,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else if (AbstractBin.isBinSubTypeInstanceOf(inBinSubType, Berth.class)) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, null,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else if (AbstractBin.isBinSubTypeInstanceOf(inBinSubType, NonStackBlock.class)) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, null,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else if (AbstractBin.isBinSubTypeInstanceOf(inBinSubType, RailTrack.class)) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, TrackSpot.class,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else if (AbstractBin.isBinSubTypeInstanceOf(inBinSubType, CraneTrack.class)) {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, null,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			} else {
				result = _spatialBizFacade.getBinValueMapForGkey(_userContext, mc, inBinGkey, AbstractBin.class,
						new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_POLYGON}));
			}
			_binValueMap.put(inBinGkey, result);
		}
		return result;
	}

	/**
	 * Returns, for a stack block, a map from each section's gkey to the gkeys of the yard stacks
	 * under it. It is used to rebuild section outlines after a move.
	 */
	private Map<Serializable, LinkedList<Serializable>> getSectionBinDescendantsMap(Serializable inStackBlockGkey) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		return _spatialBizFacade.getSectionBinDescendantsMap(_userContext, mc, inStackBlockGkey);
	}

	/**
	 * Convenience overload that includes child polygons when the zoom allows it.
	 */
	private void addBinVectors(List<ZVector> inVectors, QueryResult inQueryResult) {
		addBinVectors(inVectors, inQueryResult, true);
	}

	/**
	 * Rows with a null or empty name are skipped. The bin gkey comes from the query's primary key
	 * field. The block type is translated to the same display code that the client-side fill color
	 * chain matches on.
	 */
	private void addBinVectors(List<ZVector> inVectors, QueryResult inQueryResult, boolean inIncludeChildren) {
		List vaoList = inQueryResult.getRetrievedResults();
		MessageTranslator translator = _requestContext.getMessageTranslator();
		for (Object obj : vaoList) {
			ValueObject vao = (ValueObject) obj;
			Serializable binGkey = (Serializable) vao.getFieldValue(inQueryResult.getPrimaryKeyField());
			String binName = (String) vao.getFieldValue(BinField.ABN_NAME);
			if (binName != null && !binName.isEmpty()) {
				ZVector vector = getVectorForBin(binGkey, binName, vao.getEntityClassName(),
						vao.getFieldString(BinField.ABN_SUB_TYPE),
						vao.isFieldPresent(YardField.AYBLK_BLOCK_TYPE) ?
								translator.getMessage(((YardBlockTypeEnum) vao.getFieldValue(YardField.AYBLK_BLOCK_TYPE)).getCodePropertyKey()) :
								"", inIncludeChildren);
				if (vector != null) {
					inVectors.add(vector);
				}
			}
		}
	}

	/**
	 * Overload that allows children, subject to the zoom check.
	 */
	@Nullable
	private ZVector getVectorForBin(Serializable inBinGkey, String inBinName, String inEntityClassName, String inBinSubType, String inBlockTypeEnumKey) {
		return getVectorForBin(inBinGkey, inBinName, inEntityClassName, inBinSubType, inBlockTypeEnumKey, true);
	}

	/**
	 * Builds one feature per bin as a multipolygon. The bin's own polygon comes first, followed by
	 * its children's polygons when they are included. It returns null when the bin has no cached
	 * holder, its polygon is null or outside the view, or no polygon converts to map coordinates.
	 * updateBinGeometriesWithChildren reads element 0 as the bin's own polygon.
	 */
	@Nullable
	private ZVector getVectorForBin(Serializable inBinGkey, String inBinName, String inEntityClassName, String inBinSubType, String inBlockTypeEnumKey, boolean inIncludeChildren) {

		// Children are drawn only when the caller allows it and the map is at its deepest zoom.
		// Rail tracks of track plans with relative track spots pass false.
		boolean includeChildren = inIncludeChildren && shouldIncludeChildrenInBinVector();

		Map<Serializable, ValueHolder> geometryMap = getBinValueMap(inBinGkey, inBinSubType);
		List<ZPolygon> polygons = new ArrayList<ZPolygon>();

		ValueHolder binVao = geometryMap.get(inBinGkey);
		if (binVao == null) {
			return null;
		}
		Geometry binGeometry = (Geometry) binVao.getFieldValue(BinField.ABN_POLYGON);
		String binLabel = (String) geometryMap.get(inBinGkey).getFieldValue(BinField.ABN_NAME);
		// Bins are tested against the view in cm coordinates, before any conversion to map
		// coordinates.
		if (_mapBoundsPolygon != null && binGeometry != null && _mapBoundsPolygon.intersects(binGeometry)) {
			ZPolygon polygon = _referencePoints.convertPolygonToMapCoordinate(binGeometry);

			if (polygon != null) {
				polygon.setAttribute("gkey", inBinGkey);
				polygon.setAttribute("label", binLabel);
				polygons.add(polygon);
			}

			if (includeChildren) {
				for (Map.Entry entry : geometryMap.entrySet()) {
					ValueHolder vh = (ValueHolder) entry.getValue();
					Geometry geom = (Geometry) vh.getFieldValue(BinField.ABN_POLYGON);
					// Skips the bin's own entry, which is already the first element.
					if (geom != null && !inBinGkey.equals(entry.getKey())) {
						polygon = _referencePoints.convertPolygonToMapCoordinate(geom);
						if (polygon != null) {
							polygon.setAttribute("gkey", entry.getKey());
							polygon.setAttribute("label", vh.getFieldValue(BinField.ABN_NAME));
							polygons.add(polygon);
						}
					}
				}
			}
		}
		if (!polygons.isEmpty()) {

			ZMultiPolygon blockMultiPolygon = new ZMultiPolygon(polygons);
			blockMultiPolygon.setAttribute("gkey", inBinGkey);

			// The feature id is built from the entity class and gkey. onRefreshBbox diffs on this
			// id, so it must stay the same for a bin between rebuilds.
			ZVector vector = new ZVector(YardEditorUtils.createFeatureId(inEntityClassName, inBinGkey), blockMultiPolygon);
			vector.setLabel(inBinName);
			vector.setAttribute("gkey", inBinGkey);
			vector.setAttribute("entityId", inEntityClassName);
			vector.setAttribute("subType", inBinSubType);
			vector.setAttribute("blkType", inBlockTypeEnumKey);
			// Selection precedence is set per entity class through YardEditorUtils. Berth markers
			// and associations below use a fixed 2.
			vector.setAttribute("selectionPrecedence", YardEditorUtils.getSelectionPrecedence(inEntityClassName));


			return vector;
		}
		return null;
	}

	/**
	 * True only when the zoom equals the map's number of zoom levels, for example zoom 20 on a
	 * 20-level map. Before the first refreshbbox, _mapZoom is null and this is false.
	 */
	private boolean shouldIncludeChildrenInBinVector() {
		return (_mapZoom != null && _mapZoom.intValue() == _map.getZoomLevels());
	}

	/**
	 * Adds one feature per named yard block of this yard model.
	 */
	private void addBlockVectors(List<ZVector> inVectors) {
		QueryResult yardBlocks = _yardBizFacade.getYardBlocksForYard(_userContext, MessageCollectorFactory.createMessageCollector(), _yardModelGkey);
		addBinVectors(inVectors, yardBlocks);
	}

	/**
	 * Adds the track-plan polygons, then each plan's rail tracks queried one plan at a time,
	 * because children are drawn only for plans whose track spots are not relative. Crane tracks
	 * for all plans are then fetched in one query. The plan gkeys are read by row index from 0 to
	 * the total result count.
	 */
	private void addTrackPlanVectors(List<ZVector> inVectors) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		QueryResult trackPlans = _yardBizFacade.getTrackPlansForYard(_userContext, mc, _yardModelGkey);
		addBinVectors(inVectors, trackPlans);
		if (trackPlans.getTotalResultCount() > 0) {
			Serializable[] trackPlanGkeys = new Serializable[trackPlans.getTotalResultCount()];
			for (int i = 0; i < trackPlans.getTotalResultCount(); i++) {
				trackPlanGkeys[i] = (Serializable) trackPlans.getValue(i, trackPlans.getPrimaryKeyField());
				boolean isTpRelative = _yardBizFacade.isTrackSpotRelative(_userContext, mc, trackPlanGkeys[i]);
				Serializable[] arrayForOne = {trackPlanGkeys[i]};
                QueryResult railTracks = _yardBizFacade.getAllRailTracksForTrackPlans(_userContext, mc, arrayForOne);
                addBinVectors(inVectors,railTracks, !isTpRelative);
			}

			QueryResult craneTracks = _yardBizFacade.getAllCraneTracksForTrackPlans(_userContext, mc, trackPlanGkeys);
			addBinVectors(inVectors, craneTracks);
		}
	}

	/**
	 * Adds berth polygons. When there are berths, it adds the markers for all berths from one
	 * query.
	 */
	private void addBerthVectors(List<ZVector> inVectors) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		QueryResult berths = _yardBizFacade.getBerthsForYard(_userContext, mc, _yardModelGkey);
		addBinVectors(inVectors, berths);
		if (berths.getTotalResultCount() > 0) {
			Serializable[] berthGkeys = new Serializable[berths.getTotalResultCount()];
			for (int i = 0; i < berths.getTotalResultCount(); i++) {
				berthGkeys[i] = (Serializable) berths.getValue(i, berths.getPrimaryKeyField());
			}
			QueryResult berthMarkers = _yardBizFacade.getBerthMarkersForBerths(_userContext, mc, berthGkeys);
			addBerthMarkerVectors(inVectors, berthMarkers);
		}
	}

	/**
	 * Resets the marker flag and sets it whenever the query returns rows, even if none are in
	 * view. Each marker in view is drawn at the centroid of its stored location, with its name
	 * shortened and its ingress and egress vertex ids kept as attributes under their qualified
	 * ids.
	 */
	private void addBerthMarkerVectors(List<ZVector> inVectors, QueryResult inBerthMarkers) {
		_layerHasBerthMarkers = false;
		if (inBerthMarkers != null && inBerthMarkers.getTotalResultCount() > 0) {
			_layerHasBerthMarkers = true;
			for (int i = 0; i < inBerthMarkers.getTotalResultCount(); i++) {
				Serializable bmGkey = (Serializable) inBerthMarkers.getValue(i, inBerthMarkers.getPrimaryKeyField());
				String name = (String) inBerthMarkers.getValue(i, YardField.BHM_NAME);
				String ingressVertexId = (String) inBerthMarkers.getValue(i, YardCompoundField.BHM_INGRESS_VERTEX_ID);
				String egressVertexId = (String) inBerthMarkers.getValue(i, YardCompoundField.BHM_EGRESS_VERTEX_ID);
				Geometry geometry = (Geometry) inBerthMarkers.getValue(i, YardField.BHM_LOCATION);
				if (_mapBoundsPolygon != null && geometry != null && _mapBoundsPolygon.intersects(geometry)) {
                    Point point = geometry.getCentroid();
                    if (!point.isEmpty()) {
                        name = truncateBerthMarkerNameIfNecessary(name);
                        ZVector vector = new ZVector(YardEditorUtils.createFeatureId("BerthMarker", bmGkey), _referencePoints.convertPointToMapCoordinate(point));
                        vector.setLabel(name);
                        vector.setAttribute("gkey", bmGkey);
	                    vector.setAttribute("entityId", "BerthMarker");
	                    vector.setAttribute(YardCompoundField.BHM_INGRESS_VERTEX_ID.getQualifiedId(), ingressVertexId);
	                    vector.setAttribute(YardCompoundField.BHM_EGRESS_VERTEX_ID.getQualifiedId(), egressVertexId);
	                    vector.setAttribute("selectionPrecedence", 2);
                        inVectors.add(vector);
                    }
                }
			}
		}
	}

	@Nullable
	private static String truncateBerthMarkerNameIfNecessary(String inBerthMarkerName) {
		return null != inBerthMarkerName && inBerthMarkerName.length() > 8 ? inBerthMarkerName.substring(0, 8) : inBerthMarkerName;
	}

	/**
	 * Queries the transfer-zone associations owned by this yard model, with both bin keys and both
	 * bin names.
	 */
	private void addTransferZoneAssociationVectors(List<ZVector> inVectors) {
		DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
				.addDqField(YardField.TZA_STOWAGE_BIN)
				.addDqField(YardField.TZA_TRANSFER_ZONE_BIN)
				.addDqField(YardCompoundField.TZA_STOWAGE_BIN_NAME)
				.addDqField(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME)
				.addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, _yardModelGkey));
		addTransferZoneAssociationVectors(inVectors, dq);
	}

	/**
	 * Applies the show-active filter here, so both callers get only active associations. Each row
	 * yields at most one feature.
	 */
	private void addTransferZoneAssociationVectors(List<ZVector> inVectors, DomainQuery inDq) {
		inDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		BizResponse response = CrudDelegate.doDomainQuery(_userContext, inDq);
		QueryResult transferZoneAssociations = response.getQueryResult();
		if (transferZoneAssociations != null && transferZoneAssociations.getTotalResultCount() > 0) {
			for (int i = 0; i < transferZoneAssociations.getTotalResultCount(); i++) {
				Serializable stowageBinGkey = (Serializable) transferZoneAssociations.getValue(i, YardField.TZA_STOWAGE_BIN);
				Serializable transferZoneGkey = (Serializable) transferZoneAssociations.getValue(i, YardField.TZA_TRANSFER_ZONE_BIN);
				String stowageBinName = (String) transferZoneAssociations.getValue(i, YardCompoundField.TZA_STOWAGE_BIN_NAME);
				String transferZoneBinName = (String) transferZoneAssociations.getValue(i, YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME);
				Serializable tzaGkey = (Serializable) transferZoneAssociations.getValue(i, transferZoneAssociations.getPrimaryKeyField());

				ZVector vector = getVectorForTZAssociation(tzaGkey, stowageBinGkey, stowageBinName, transferZoneGkey, transferZoneBinName);
				if (vector != null) {
					inVectors.add(vector);
				}
			}
		}
	}

	/**
	 * Draws an association as the line between the centroids of its stowage bin and its
	 * transfer-zone bin. It needs both gkeys and a view in which at least one of the two bins
	 * lies. The line is buffered by 1 and both bins, also buffered by 1, are cut away. If nothing
	 * is left, for example when the bins overlap or touch, no feature is made. The feature itself
	 * still uses the unbuffered line.
	 */
	@Nullable
	private ZVector getVectorForTZAssociation(Serializable inTzaGkey, Serializable inStowageBinGkey, String inStowageBinName, Serializable inTransferZoneGkey, String inTransferZoneBinName) {
		GeometryFactory gf = new GeometryFactory();
		ZVector vector = null;
		if (inStowageBinGkey != null && inTransferZoneGkey != null) {
			Map<Serializable, ValueHolder> stowageBinGeometryMap = getBinValueMap(inStowageBinGkey, null);
			Map<Serializable, ValueHolder> transferZoneGeometryMap = getBinValueMap(inTransferZoneGkey, null);

			// A fixed precision model with scale 100 rounds coordinates to hundredths, so
			// 1234.5678 becomes 1234.57. This keeps the centroids and the line on one grid before
			// the buffer and difference operations.
			PrecisionModel pm = new PrecisionModel(100.0);
			SimpleGeometryPrecisionReducer sgpr = new SimpleGeometryPrecisionReducer(pm);

			Geometry stowageBinGeometry = sgpr.reduce((Geometry) stowageBinGeometryMap.get(inStowageBinGkey).getFieldValue(BinField.ABN_POLYGON));
			Geometry transferZoneGeometry = sgpr.reduce((Geometry) transferZoneGeometryMap.get(inTransferZoneGkey).getFieldValue(BinField.ABN_POLYGON));
			if (stowageBinGeometry != null && transferZoneGeometry != null && _mapBoundsPolygon != null
					&& (_mapBoundsPolygon.intersects(stowageBinGeometry) || _mapBoundsPolygon.intersects(transferZoneGeometry))) {

				Point stowageBinCenter = (Point) sgpr.reduce(stowageBinGeometry.getCentroid());
				Point transferZoneCenter = (Point) sgpr.reduce(transferZoneGeometry.getCentroid());
				Geometry tzAssocGeom = sgpr.reduce(gf.createLineString(
						new Coordinate[]{stowageBinCenter.getCoordinate(), transferZoneCenter.getCoordinate()}));
				Geometry bufferedTZAssocGeom = tzAssocGeom.buffer(1);
				Geometry bufferedStowageBinGeometry = stowageBinGeometry.buffer(1);
				Geometry bufferedTransferZoneGeometry = transferZoneGeometry.buffer(1);
				bufferedTZAssocGeom = bufferedTZAssocGeom.difference(bufferedStowageBinGeometry);
				bufferedTZAssocGeom = bufferedTZAssocGeom.difference(bufferedTransferZoneGeometry);
				if (!bufferedTZAssocGeom.isEmpty()) {
					// The association's gkey, as a string, serves as the feature id. This differs
					// from the class-and-gkey ids used for bins.
					vector = new ZVector(inTzaGkey.toString(), _referencePoints.convertLineStringToMapCoordinate(tzAssocGeom));
					vector.setAttribute("gkey", inTzaGkey);
					vector.setAttribute("entityId", "TransferZoneAssociation");
					vector.setAttribute(YardCompoundField.TZA_STOWAGE_BIN_NAME.getQualifiedId(), inStowageBinName);
					vector.setAttribute(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME.getQualifiedId(), inTransferZoneBinName);
					vector.setAttribute("selectionPrecedence", 2);
				}
			}
		}
		return vector;

	}

	/**
	 * Finds associations in which the given bin is either the stowage bin or the transfer-zone
	 * bin, and turns them into features. It is used after a bin moves so that its connecting lines
	 * follow it.
	 */
	private List<ZVector> getTZAssociationVectorsForBin(Serializable inBinGkey) {
		List<ZVector> vectorList = new ArrayList<ZVector>();

		//Get all TZAssociations related to this yard bin.
		DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
				.addDqField(YardField.TZA_STOWAGE_BIN)
				.addDqField(YardField.TZA_TRANSFER_ZONE_BIN)
				.addDqField(YardCompoundField.TZA_STOWAGE_BIN_NAME)
				.addDqField(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME)
				.addDqPredicate(
						PredicateFactory.disjunction()
								.add(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inBinGkey))
								.add(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inBinGkey)));
		addTransferZoneAssociationVectors(vectorList, dq);
		return vectorList;
	}

	/**
	 * Looks up the edited feature by the client's feature id and does a full refresh if it is not
	 * known. Stack blocks, rail tracks and crane tracks move rigidly together with their children.
	 * Other bins take the client's polygons as they are. Afterwards the bin's cache entry is
	 * cleared, its feature is rebuilt from the stored geometry, and its association lines are
	 * redrawn.
	 */
	private void onBinFeatureModified(JSONObject inFeature) {
		ZVector vector = _layer.getVector((String) inFeature.get("id"));
		if (vector != null) {
			boolean isStackBlock = AbstractBin.isBinSubTypeInstanceOf(
					(String) vector.getAttribute("subType"), StackBlock.class);
			boolean isRailTrack = AbstractBin.isBinSubTypeInstanceOf(
					(String) vector.getAttribute("subType"), RailTrack.class);
			boolean isCraneTrack = AbstractBin.isBinSubTypeInstanceOf(
					(String) vector.getAttribute("subType"), CraneTrack.class);
			if (isStackBlock || isRailTrack || isCraneTrack) {
				updateBinGeometriesWithChildren(inFeature, vector);
			} else {
				updateBinGeometriesForNonStackBlock(inFeature, vector);
			}
			Serializable binGkey = (Serializable) vector.getAttribute("gkey");
			if (binGkey != null) {
				_binValueMap.put(binGkey, null);
			}
			vector = getVectorForBin(binGkey, vector.getId(), (String) vector.getAttribute("entityId"),
					(String) vector.getAttribute("subType"), (String) vector.getAttribute("blkType"));
			_map.updateOrAddVectorLayerFeature(_layer, vector);

			List<ZVector> tzaVectorList = getTZAssociationVectorsForBin(binGkey);
			if (!tzaVectorList.isEmpty()) {
				for (ZVector tzaVector : tzaVectorList) {
					_map.updateOrAddVectorLayerFeature(_layer, tzaVector);
				}
			}
		} else {
			refresh();
		}
	}

	/**
	 * Works out the rigid move from two control vertices, the first two points of the outer ring
	 * of the bin's own polygon, found again after the edit through their "n" attribute. It applies
	 * the same rotation and translation to the bin and every cached child in cm and recomputes
	 * stack-block sections. It then stores everything before the type-specific updates.
	 */
	private void updateBinGeometriesWithChildren(JSONObject inFeature, ZVector inCurrentVector) {

		ZMultiPolygon currentGeometry = (ZMultiPolygon) inCurrentVector.getGeometry();
		List<ZPolygon> currentElements = currentGeometry.getElements();
		if (currentElements.isEmpty()) {
			LOGGER.error("Trying to update bin geometries for stack block " + inCurrentVector.getId() + " but it has no geometry");
			return;
		}

		// Element 0 is the bin's own polygon, because getVectorForBin adds it first.
		ZPolygon currentVectorPolygon = currentElements.get(0);

		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		ZMultiPolygon modifiedGeometry = new ZMultiPolygon(geometry);
		List<ZPolygon> modifiedElements = modifiedGeometry.getElements();
		if (modifiedElements.isEmpty()) {
			LOGGER.error("Trying to update bin geometries for stack block " + inCurrentVector.getId() + " but the geometry wasn't modified");
			return;
		}
		ZPolygon modifiedVectorPolygon = null;

		// Finds the edited polygon for the bin by gkey. Comparing longValue lets numbers decoded
		// from JSON match regardless of their boxed type.
		for (ZPolygon element : modifiedElements) {
			Number currentGkey = (Number) inCurrentVector.getAttribute("gkey");
			Number modifiedGkey = (Number) element.getAttribute("gkey");

			if (currentGkey.longValue() == modifiedGkey.longValue()) {
				modifiedVectorPolygon = element;
				break;
			}

		}

		if (modifiedVectorPolygon == null) {
			LOGGER.error("Unable to find modified polygon for vector " + inCurrentVector.getId());
			return;
		}

		// The "n" attribute tags a vertex, so the same two vertices can be found in the edited
		// ring even if their positions in the list change.
		ZPoint controlPointCurrent1 = ((List<ZPoint>) ((ZLinearRing) currentVectorPolygon.getElements().get(0)).getPoints()).get(0);
		Integer cpc1Index = (Integer) controlPointCurrent1.getAttribute("n");
		Coordinate cpc1Coord = new Coordinate(
				controlPointCurrent1.getX().doubleValue(),
				controlPointCurrent1.getY().doubleValue());

		ZPoint controlPointCurrent2 = ((List<ZPoint>) ((ZLinearRing) currentVectorPolygon.getElements().get(0)).getPoints()).get(1);
		Integer cpc2Index = (Integer) controlPointCurrent2.getAttribute("n");
		Coordinate cpc2Coord = new Coordinate(
				controlPointCurrent2.getX().doubleValue(),
				controlPointCurrent2.getY().doubleValue());

		if (cpc1Index == cpc2Index) {
			LOGGER.error("Both control points for " + inCurrentVector.getId() + " have the same point index!");
		}

		ZPoint controlPointModified1 = null;
		ZPoint controlPointModified2 = null;

		GeometryFactory gf = new GeometryFactory();

		// Collects every edited vertex into a JTS ring to get the centroid of the moved shape, and
		// picks out the two control vertices along the way.
		List<ZPoint> modifiedPoints = ((List<ZPoint>) ((ZLinearRing) modifiedVectorPolygon.getElements().get(0)).getPoints());
		Coordinate[] coords = new Coordinate[modifiedPoints.size()];
		for (int i = 0; i < modifiedPoints.size(); i++) {

			ZPoint modifiedPoint = modifiedPoints.get(i);

			if (modifiedPoint.getAttribute("n").equals(controlPointCurrent1.getAttribute("n"))) {
				controlPointModified1 = modifiedPoint;
			}
			if (modifiedPoint.getAttribute("n").equals(controlPointCurrent2.getAttribute("n"))) {
				controlPointModified2 = modifiedPoint;
			}
			coords[i] = new Coordinate(
					modifiedPoint.getX().doubleValue(),
					modifiedPoint.getY().doubleValue());
		}

		Polygon modifiedPolygon = gf.createPolygon(gf.createLinearRing(coords), null);
		Point modPolyCentroid = modifiedPolygon.getCentroid();

		if (controlPointModified1 != null && controlPointModified2 != null) {
			Coordinate cpm1Coord = new Coordinate(
					controlPointModified1.getX().doubleValue(),
					controlPointModified1.getY().doubleValue());
			Coordinate cpm2Coord = new Coordinate(
					controlPointModified2.getX().doubleValue(),
					controlPointModified2.getY().doubleValue());

			// Angle.angle gives the direction of the vector from the first point to the second, in
			// radians from the x-axis. For example, cp1 (0,0) to cp2 (10,0) gives 0, and an edited
			// cp2 straight above cp1 gives π/2, so radians is π/2.
			double cpcAngle = Angle.angle(cpc1Coord, cpc2Coord);
			double cpmAngle = Angle.angle(cpm1Coord, cpm2Coord);

			double radians = cpmAngle - cpcAngle;

			// Rotates the edited cp2 by minus the angle about the edited polygon's centroid, which
			// undoes the rotation. What remains between this point and the original cp2 is the
			// drag. For example, with centroid (0,0), radians π/2 and edited cp2 (0,10): x' = 0·0
			// + 10·1 = 10 and y' = −(0·1) + 10·0 = 0, giving (10,0). If the original cp2 was
			// (10,0), then dx = dy = 0 and the edit was a pure rotation.
			Coordinate cpm2CoordPrime = new Coordinate((cpm2Coord.x - modPolyCentroid.getX()) * Math.cos(radians) + (cpm2Coord.y - modPolyCentroid.getY()) * Math.sin(radians) + modPolyCentroid.getX(),
					-((cpm2Coord.x - modPolyCentroid.getX()) * Math.sin(radians)) + (cpm2Coord.y - modPolyCentroid.getY()) * Math.cos(radians) + modPolyCentroid.getY()) ;

			double dx = cpm2CoordPrime.x - cpc2Coord.x;
			double dy = cpm2CoordPrime.y - cpc2Coord.y;

			// The drag was measured in map units and is converted to cm, because stored bin
			// geometries are in cm.
			Coordinate distanceCms = _referencePoints.convertMapDistanceToCmDistance(new Coordinate(dx, dy));
			String subType = (String) inCurrentVector.getAttribute("subType");

			// Uses the cached map, so the geometries transformed below are the cached ones.
			// onBinFeatureModified clears this entry afterwards so fresh values are reloaded.
			Map<Serializable, ValueHolder> binValues = getBinValueMap(
					(Serializable) inCurrentVector.getAttribute("gkey"), subType);


			Geometry binGeometryForVector = (Geometry) binValues.get(inCurrentVector.getAttribute("gkey")).getFieldValue(BinField.ABN_POLYGON);
			Point binGeometryCenter = binGeometryForVector.getCentroid();

			// Rotates by the same angle about the stored bin's centroid, which is taken before any
			// transform is applied.
			AffineTransformation rotate = AffineTransformation.rotationInstance(radians,
					binGeometryCenter.getX(), binGeometryCenter.getY());

			AffineTransformation translate = AffineTransformation.translationInstance(
					distanceCms.x,
					distanceCms.y);

			// A LinkedHashMap keeps the value map's iteration order for the batch update.
			Map<Serializable, Geometry> binGeometries = new LinkedHashMap<Serializable, Geometry>(binValues.size());
			for (Map.Entry entry : binValues.entrySet()) {
				ValueHolder vh = (ValueHolder) entry.getValue();
				Geometry geom = (Geometry) vh.getFieldValue(BinField.ABN_POLYGON);
				if (geom == null) {
					continue;
				}
				// apply changes the geometry in place. The rotation goes first and the translation
				// second, the same order used for track center lines.
				geom.apply(rotate);
				geom.apply(translate);
				binGeometries.put((Serializable) entry.getKey(), geom);
			}

			// Rebuilds each section of a stack block from its moved stacks. It unions them
			// starting from an empty polygon, takes the boundary, and reduces it to corner points
			// with JTSUtils. The result replaces the section's own moved geometry.
			if (AbstractBin.isBinSubTypeInstanceOf(subType, StackBlock.class)) {
				Map<Serializable, LinkedList<Serializable>> sectionBinStacksMap = getSectionBinDescendantsMap((Serializable) inCurrentVector.getAttribute("gkey"));
				for (Map.Entry entry : sectionBinStacksMap.entrySet()) {
					Geometry sectionPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[]{}), null);
					LinkedList<Serializable> yardStackGkeysList = (LinkedList<Serializable>) entry.getValue();
					for (Serializable yardStackGkey : yardStackGkeysList) {
						Geometry yardStackGeometry = binGeometries.get(yardStackGkey);
						if (yardStackGeometry != null) {
							sectionPolygon = sectionPolygon.union(yardStackGeometry);
						}
					}
					sectionPolygon = sectionPolygon.getBoundary();
					sectionPolygon = JTSUtils.getCornerPointsPolygon(sectionPolygon);
					binGeometries.put((Serializable) entry.getKey(), sectionPolygon);
				}
			}

			// All moved geometries are written in one facade call before the per-type records are
			// updated.
			updateBins(binGeometries);

			boolean isStackBlock = AbstractBin.isBinSubTypeInstanceOf(
					(String) inCurrentVector.getAttribute("subType"), StackBlock.class);
			boolean isRailTrack = AbstractBin.isBinSubTypeInstanceOf(
					(String) inCurrentVector.getAttribute("subType"), RailTrack.class);
			boolean isCraneTrack = AbstractBin.isBinSubTypeInstanceOf(
					(String) inCurrentVector.getAttribute("subType"), CraneTrack.class);

			if (isStackBlock) {
				updateBinGeometriesForStackBlock(inCurrentVector, radians, binGeometryForVector, binGeometryCenter);
			} else if (isRailTrack || isCraneTrack) {
				updateBinGeometriesForTrack(inCurrentVector, rotate, translate, binGeometryForVector);
			}

		} else {
			LOGGER.error("Unable to calculate modification of block " +
					inCurrentVector.getId() + ". Could not find both modified control points.");
		}


	}

	/**
	 * Adds the edit's rotation to the stored grid rotation, which defaults to 0.0 when absent. For
	 * example, 0.5 plus 0.25 gives 0.75. It records the pre-move centroid as the rotation point
	 * and re-derives the geodetic anchor from the geometry, which must be a Polygon.
	 */
	private void updateBinGeometriesForStackBlock(ZVector inCurrentVector, Double inRadians, Geometry inGeometry, Point inGeometryCenter) {
		ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(_userContext, "StackBlock", (Serializable) inCurrentVector.getAttribute("gkey"),
				new String[]{YardField.STKBLK_GEOMETRY_ROTATION.getFieldId()});
		double gridRotation = vao.getFieldDoubleValue(YardField.STKBLK_GEOMETRY_ROTATION, 0.0) + inRadians;

		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(YardField.STKBLK_GEOMETRY_ROTATION, gridRotation);
		fcs.setFieldChange(YardField.STKBLK_GEOMETRY_ROTATION_POINT, inGeometryCenter);
		Point lonLatPt = _referencePoints.getGeodeticAnchorForGeometry((Polygon) inGeometry);
		if (lonLatPt != null) {
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, lonLatPt.getX());
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, lonLatPt.getY());
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, _referencePoints.getMapOrientation());
		}
		CrudDelegate.requestUpdate(_userContext, "StackBlock", (Serializable) inCurrentVector.getAttribute("gkey"), fcs);

	}

	/**
	 * Re-reads the track's center line and applies the same rotation and translation, so the line
	 * follows the polygon. It then stores the line together with the geodetic anchor derived from
	 * the geometry, which must be a Polygon.
	 */
	private void updateBinGeometriesForTrack(ZVector inCurrentVector, AffineTransformation inRotation, AffineTransformation inTranslation, Geometry inGeometry) {
		ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(_userContext, "AbstractBin", (Serializable) inCurrentVector.getAttribute("gkey"),
				new String[]{BinField.ABN_CENTERLINE.getFieldId()});
		Geometry binCenterLine = (Geometry) vao.getFieldValue(BinField.ABN_CENTERLINE);
		if (binCenterLine != null) {
			binCenterLine.apply(inRotation);
			binCenterLine.apply(inTranslation);
		}
		FieldChanges fcs = new FieldChanges();

		Point lonLatPt = _referencePoints.getGeodeticAnchorForGeometry((Polygon) inGeometry);
		if (lonLatPt != null) {
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, lonLatPt.getX());
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, lonLatPt.getY());
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, _referencePoints.getMapOrientation());
		}
		fcs.setFieldChange(BinField.ABN_CENTERLINE, binCenterLine);
		CrudDelegate.requestUpdate(_userContext, "AbstractBin", (Serializable) inCurrentVector.getAttribute("gkey"), fcs);

	}

	/**
	 * Converts every polygon from the client into yard coordinates, keyed by the gkey's long
	 * value, and stores them all. It then updates the edited bin's geodetic anchor from its new
	 * polygon.
	 */
	private void updateBinGeometriesForNonStackBlock(JSONObject inFeature, ZVector inCurrentVector) {
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		ZMultiPolygon modifiedGeometry = new ZMultiPolygon(geometry);
		List<ZPolygon> modifiedElements = modifiedGeometry.getElements();

		Map<Serializable, Geometry> binGeometries = new HashMap<Serializable, Geometry>(modifiedElements.size());
		for (ZPolygon element : modifiedElements) {
			Geometry polygon = _referencePoints.convertPolygonToYardCoordinate(element);
			Number gkey = (Number) element.getAttribute("gkey");
			binGeometries.put(gkey.longValue(), polygon);
		}

		updateBins(binGeometries);
		Geometry binGeometry = binGeometries.get(inCurrentVector.getAttribute("gkey"));
		FieldChanges fcs = new FieldChanges();
		Point lonLatPt = _referencePoints.getGeodeticAnchorForGeometry((Polygon) binGeometry);
		if (lonLatPt != null) {
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, lonLatPt.getX());
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, lonLatPt.getY());
			fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, _referencePoints.getMapOrientation());
		}
		CrudDelegate.requestUpdate(_userContext, "AbstractBin", (Serializable) inCurrentVector.getAttribute("gkey"), fcs);

	}

	/**
	 * Sends the whole gkey-to-geometry map to the spatial facade in one call.
	 */
	private void updateBins(Map<Serializable, Geometry> inBinGeometries) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		_spatialBizFacade.updateBinGeometries(_userContext, mc, inBinGeometries);
	}

	/**
	 * Stores the marker's new location in yard coordinates and moves the client feature to the
	 * edited point. It then refreshes the yard path network edges, which the marker's ingress and
	 * egress vertices are attached to.
	 */
	private void onBerthMarkerModified(JSONObject inFeature) {
		ZVector currentFeature = _layer.getVector(YardEditorUtils.getFeatureId(inFeature));
		Serializable featureGkey = (Serializable) currentFeature.getAttribute("gkey");

		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		Geometry point = _referencePoints.convertPointToYardCoordinate(geometry);

		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(YardField.BHM_LOCATION, point);
		CrudDelegate.requestUpdate(_userContext, "BerthMarker", featureGkey, fcs);

		currentFeature.setGeometry(new ZPoint(geometry));
		_map.updateOrAddVectorLayerFeature(_layer, currentFeature);

		_cmdMgr.executeCommand("refreshYardPathNetworkEdgesCommand");
	}

	/**
	 * Listener with no preset values. Unless the event supplies a map, it triggers a full refresh.
	 */
	private AbstractCarinaEventListener getYardBinLayerRefreshListener() {
		return getYardBinLayerRefreshListener(null, null, null);
	}

	/**
	 * The captured gkey, entity name and form action are defaults. A Map given as the event source
	 * overrides them key by key ("entityGkey", "entityname", "formAction") before the targeted
	 * refresh runs.
	 */
	private AbstractCarinaEventListener getYardBinLayerRefreshListener(Serializable inEntityGkey, String inEntityName, FormAction inFormAction) {
		return new AbstractCarinaEventListener() {
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				Map resultMap = new HashMap();
				resultMap.put("entityGkey", inEntityGkey);
				resultMap.put("entityname", inEntityName);
				resultMap.put("formAction", inFormAction);
				if (inCarinaUIEvent != null && inCarinaUIEvent.getSource() instanceof Map) {
					resultMap.putAll((Map) inCarinaUIEvent.getSource());
				}

				Serializable binGkey = (Serializable) resultMap.get("entityGkey");
				String className = (String) resultMap.get("entityname");
				FormAction formAction = (FormAction) resultMap.get("formAction");

				refresh(binGkey, className, formAction);
			}
		};
	}

	/**
	 * Reflects the last run of addBerthMarkerVectors, which is called only when the yard has at
	 * least one berth.
	 */
	public boolean hasBerthMarkers() {
		return _layerHasBerthMarkers;
	}

	/**
	 * Converts the clicked point to yard coordinates before asking whether to create a new berth
	 * marker or use an existing one.
	 */
	private void onBerthMarkerAdded(JSONObject inFeature) {
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		Geometry point = _referencePoints.convertPointToYardCoordinate(geometry);
		showOptionAddNewOrExistingBerthMarkerFeature(point);
	}

	/**
	 * NEW opens the berth-marker form and EXISTING opens the anchor form. Any other option fully
	 * refreshes the layer, which drops the uncommitted drawn point. In every branch the pending
	 * berth gkey is used once and then cleared, and the drawing control is switched off.
	 */
	private void showOptionAddNewOrExistingBerthMarkerFeature(final Geometry inMarkerLocation) {

		String typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_BERTH_MARKER);
		OptionDialog.showMessage(YardPropertyKeys.LABEL_ADD_NEW_EXISTING,
				new Object[]{typeLabel},
				YardPropertyKeys.LABEL_ADD,
				"questionMessage",
				NEW_EXISTING_BUTTON_TYPES,
				new AbstractCarinaOptionCommand() {
					public void safeExecute(ButtonType inOption) {
						IBaseCommand command = null;

						if (NEW_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openBerthMarkerCommand", YardPropertyKeys.LABEL_ADD_BERTH_MARKER);
						} else if (EXISTING_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openAnchorBerthMarkerCommand");
						} else {
							//Refresh the yard layer if user cancelled the dialog.
							getYardBinLayerRefreshListener().actionPerformed(null);
						}

						if (command != null) {
							command.setAttribute("yardModelGkey", _yardModelGkey);
							command.setAttribute(YardField.BHM_LOCATION.getFieldId(), inMarkerLocation);
							command.setAttribute("berthGkey", _berthGkey);
							command.setAttribute("closeListener", getYardBinLayerRefreshListener());
							_cmdMgr.executeCommand(command);
						}
						_berthGkey = null;
						_map.deactivateControl("drawBerthMarker");
					}
				});
	}

	/**
	 * Converts the drawn path to yard coordinates to serve as the new rail track's center line.
	 */
	private void onRailTrackAdded(JSONObject inFeature) {
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		Geometry lineString = _referencePoints.convertLineStringToYardCoordinate(geometry);
		showOptionAddNewOrExistingRailTrackFeature(lineString);
	}

	/**
	 * Converts the drawn path to yard coordinates to serve as the new crane track's center line.
	 */
	private void onCraneTrackAdded(JSONObject inFeature) {
		JSONObject geometry = (JSONObject) inFeature.get("geometry");
		Geometry lineString = _referencePoints.convertLineStringToYardCoordinate(geometry);
		showOptionAddNewOrExistingCraneTrackFeature(lineString);
	}

	/**
	 * Same flow as for berth markers. The pending track-plan gkey, set beforehand through
	 * setTrackPlanGkey, goes to the command and is then cleared. The close listener refreshes the
	 * layer once the form is closed.
	 */
	private void showOptionAddNewOrExistingRailTrackFeature(final Geometry inRailTrackLine) {
		String typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_RAIL_TRACK);
		OptionDialog.showMessage(YardPropertyKeys.LABEL_ADD_NEW_EXISTING,
				new Object[]{typeLabel},
				YardPropertyKeys.LABEL_ADD,
				"questionMessage",
				NEW_EXISTING_BUTTON_TYPES,
				new AbstractCarinaOptionCommand() {
					public void safeExecute(ButtonType inOption) {
						IBaseCommand command = null;

						if (NEW_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openRailTrackCommand", YardPropertyKeys.LABEL_ADD_RAIL_TRACK);
						} else if (EXISTING_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openAnchorRailTrackCommand");
						} else {
							//Refresh the yard layer if user cancelled the dialog.
							getYardBinLayerRefreshListener().actionPerformed(null);
						}

						if (command != null) {
							command.setAttribute("yardModelGkey", _yardModelGkey);
							command.setAttribute(BinField.ABN_CENTERLINE.getFieldId(), inRailTrackLine);
							command.setAttribute("trackPlanGkey", _trackPlanGkey);
							command.setAttribute("closeListener", getYardBinLayerRefreshListener());
							_cmdMgr.executeCommand(command);
						}
						_trackPlanGkey = null;
						_map.deactivateControl("drawRailTrack");
					}
				});
	}

	/**
	 * Same flow as for rail tracks, but with the crane-track commands and the drawCraneTrack
	 * control.
	 */
	private void showOptionAddNewOrExistingCraneTrackFeature(final Geometry inCraneTrackLine) {
		String typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_CRANE_TRACK);
		OptionDialog.showMessage(YardPropertyKeys.LABEL_ADD_NEW_EXISTING,
				new Object[]{typeLabel},
				YardPropertyKeys.LABEL_ADD,
				"questionMessage",
				NEW_EXISTING_BUTTON_TYPES,
				new AbstractCarinaOptionCommand() {
					public void safeExecute(ButtonType inOption) {
						IBaseCommand command = null;

						if (NEW_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openCraneTrackCommand", YardPropertyKeys.LABEL_ADD_CRANE_TRACK);
						} else if (EXISTING_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openAnchorCraneTrackCommand");
						} else {
							//Refresh the yard layer if user cancelled the dialog.
							getYardBinLayerRefreshListener().actionPerformed(null);
						}

						if (command != null) {
							command.setAttribute("yardModelGkey", _yardModelGkey);
							command.setAttribute(BinField.ABN_CENTERLINE.getFieldId(), inCraneTrackLine);
							command.setAttribute("trackPlanGkey", _trackPlanGkey);
							command.setAttribute("closeListener", getYardBinLayerRefreshListener());
							_cmdMgr.executeCommand(command);
						}
						_trackPlanGkey = null;
						_map.deactivateControl("drawCraneTrack");
					}
				});
	}

	/**
	 * Serves non-stack blocks, track plans and berths, and picks the label and the NEW form from
	 * the control name. EXISTING uses one anchor command for all three. The geometry attributes,
	 * including the NSB, TPP or BTH sub type that the reshape listener checks, are set only when
	 * both the polygon and its geodetic anchor are available. The command runs either way.
	 */
	private void showOptionAddNewOrExistingNonStackFeature(final String inControlName, final JSONObject inGeometry) {
		String typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_NON_STACK_BLOCK);
		if ("drawTrackPlan".equals(inControlName)) {
			typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_TRACK_PLAN);
		} else if ("drawBerth".equals(inControlName)) {
			typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_BERTH);
		}

		final String finalTypeLabel = typeLabel;

		OptionDialog.showMessage(YardPropertyKeys.LABEL_ADD_NEW_EXISTING,
				new Object[]{typeLabel},
				YardPropertyKeys.LABEL_ADD,
				"questionMessage",
				NEW_EXISTING_BUTTON_TYPES,
				new AbstractCarinaOptionCommand() {
					public void safeExecute(ButtonType inOption) {
						IBaseCommand command = null;
						if (NEW_BUTTON_TYPE.equals(inOption)) {
							if ("drawNonStackBlock".equals(inControlName)) {
								command = _cmdMgr.buildCommand("openYardNonStackBlockCommand");
							} else if ("drawTrackPlan".equals(inControlName)) {
								command = _cmdMgr.buildCommand("openTrackPlanCommand");
							} else if ("drawBerth".equals(inControlName)) {
								command = _cmdMgr.buildCommand("openBerthCommand");
							}
						} else if (EXISTING_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openAnchorYardBlockCommand");
						} else {
							//Refresh the yard layer if user cancelled the dialog.
							getYardBinLayerRefreshListener().actionPerformed(null);
						}

						if (command != null) {

							command.setAttribute("binType", finalTypeLabel);
							// The polygon is converted only after the user has chosen, so a
							// cancelled dialog never converts it.
							Polygon polygon = _referencePoints.convertPolygonToYardCoordinate(inGeometry);
							Point lonLatPt = _referencePoints.getGeodeticAnchorForGeometry(polygon);
							String binSubType = "NSB";
							if ("drawTrackPlan".equals(inControlName)) {
								binSubType = "TPP";
							} else if ("drawBerth".equals(inControlName)) {
								binSubType = "BTH";
							}

							if (polygon != null && lonLatPt != null) {
								command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId(), lonLatPt.getX());
								command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId(), lonLatPt.getY());
								command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId(), _referencePoints.getMapOrientation());
								command.setAttribute(BinField.ABN_POLYGON.getFieldId(), polygon);
								command.setAttribute(BinField.ABN_SUB_TYPE.getFieldId(), binSubType);
								// Gives the command the yard model as the value for the parent-bin
								// field, through the master reference attributes.
								command.setAttribute("masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId());
								command.setAttribute("masterRefFieldValue", _yardModelGkey);
								command.setAttribute("closeListener", getYardBinLayerRefreshListener());
							}

							_cmdMgr.executeCommand(command);
						}

					}
				});
	}


	/**
	 * Converts the clicked point to cm and to lon/lat. The cm x and y are passed so the
	 * stack-block form can place the block, together with the SBL sub type and the anchor. Those
	 * attributes are set only when both conversions succeed. Cancel fully refreshes the layer.
	 */
	private void showOptionAddNewOrExistingStackFeature(final JSONObject inGeometry) {

		String typeLabel = _requestContext.getMessageTranslator().getMessage(YardPropertyKeys.LABEL_STACK_BLOCK);
		OptionDialog.showMessage(YardPropertyKeys.LABEL_ADD_NEW_EXISTING,
				new Object[]{typeLabel},
				YardPropertyKeys.LABEL_ADD,
				"questionMessage",
				NEW_EXISTING_BUTTON_TYPES,
				new AbstractCarinaOptionCommand() {
					public void safeExecute(ButtonType inOption) {
						IBaseCommand command = null;

						ZPoint newPoint = new ZPoint(inGeometry);
						GeometryFactory gf = new GeometryFactory();
						Point xy = gf.createPoint(new Coordinate(newPoint.getX().doubleValue(), newPoint.getY().doubleValue()));
						Point cm = _referencePoints.convertMapPointToCmPoint(xy);
						Point lonLatPt = _referencePoints.convertMapPointToLonLat(xy);

						if (NEW_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openYardStackBlockCommand");
						} else if (EXISTING_BUTTON_TYPE.equals(inOption)) {
							command = _cmdMgr.buildCommand("openAnchorYardBlockCommand");
						} else {
							//Refresh the yard layer if user cancelled the dialog.
							getYardBinLayerRefreshListener().actionPerformed(null);
						}

						if (command != null) {
							command.setAttribute("binType", typeLabel);
							if (lonLatPt != null && cm != null) {
								command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId(), lonLatPt.getX());
								command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId(), lonLatPt.getY());
								command.setAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId(), _referencePoints.getMapOrientation());
								command.setAttribute(BinField.ABN_SUB_TYPE.getFieldId(), "SBL");
								command.setAttribute("x", cm.getX());
								command.setAttribute("y", cm.getY());
								command.setAttribute("yardModelGkey", _yardModelGkey);
								command.setAttribute("closeListener", getYardBinLayerRefreshListener());
							}
							_cmdMgr.executeCommand(command);
						}
					}
				});
	}

	/**
	 * Stores the track plan that the next drawn rail or crane track belongs to. It is used once,
	 * then cleared by that dialog.
	 */
	public void setTrackPlanGkey(Serializable inTrackPlanGkey) {
		_trackPlanGkey = inTrackPlanGkey;
	}

	/**
	 * Stores the berth that the next drawn berth marker belongs to. It is used once, then cleared
	 * by that dialog.
	 */
	public void setBerthGkey(Serializable inBerthGkey) {
		_berthGkey = inBerthGkey;
	}

	/**
	 * Visibility as last reported by the client. It starts as true.
	 */
	public boolean isVisible() {
		return _isVisible;
	}

	/**
	 * Replaces the coordinate converter. Features already shown keep their old coordinates until
	 * the next rebuild.
	 */
	public void setReferencePoints(MapReferencePoints inReferencePoints) {
		_referencePoints = inReferencePoints;
	}

	private boolean _isVisible = true;
	private UserContext _userContext;
	private RequestContext _requestContext;
	private Serializable _yardModelGkey;
	private IYardBizFacade _yardBizFacade;
	private ISpatialBizFacade _spatialBizFacade;

	/**
	 * The current view in cm coordinates from the latest refreshbbox. While it is null, no bins,
	 * markers or associations are built.
	 */
	private Geometry _mapBoundsPolygon;
	private Number _mapResolution;
	/**
	 * The zoom from the latest refreshbbox. shouldIncludeChildrenInBinVector compares it with the
	 * map's number of zoom levels.
	 */
	private Number _mapZoom;
	private MapReferencePoints _referencePoints;
	/**
	 * Cache keyed by bin gkey, holding that bin's name-and-polygon map. A null value or a null
	 * cache means the entry is reloaded on the next lookup.
	 */
	private Map<Serializable, Map<Serializable, ValueHolder>> _binValueMap;
	/**
	 * Set by addBerthMarkerVectors and exposed through hasBerthMarkers.
	 */
	private boolean _layerHasBerthMarkers = false;
	/**
	 * Pending track plan for the next rail or crane track, cleared after each such dialog.
	 */
	private Serializable _trackPlanGkey;
	/**
	 * Pending berth for the next berth marker, cleared after each such dialog.
	 */
	private Serializable _berthGkey;

	/**
	 * The New and Existing options shown by every creation dialog. The dialog callbacks compare
	 * the chosen option against these constants with equals.
	 */
	private final static ButtonType NEW_BUTTON_TYPE = new ButtonType("NEW", YardPropertyKeys.LABEL_NEW);
	private final static ButtonType EXISTING_BUTTON_TYPE = new ButtonType(
			"EXISTING", YardPropertyKeys.LABEL_EXISTING);
	private static final ButtonTypes NEW_EXISTING_BUTTON_TYPES =
			new ButtonTypes("NEW_EXISTING",
					new ButtonType[]{NEW_BUTTON_TYPE, EXISTING_BUTTON_TYPE});

	private static final Logger LOGGER = Logger.getLogger(YardEditorBinLayerManager.class);

}
