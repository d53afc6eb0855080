/*
 * Draws one L-shaped axis line for each active origin transform of a yard model onto a map vector
 * layer, and keeps that layer in step with edits. Each line runs from a point on the transform's y
 * axis, through its origin, to a point on its x axis, rotated by the transform's angle. The line
 * is then converted from yard coordinates to map coordinates through the reference points. The
 * constructor loads every line, then listens to map events: a visibility change of this layer runs
 * reset, restore or filter commands, and a finished feature edit reloads the whole layer. The
 * three-argument refresh patches a single feature where it can and otherwise falls back to the
 * full reload.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZLineString;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZStyle;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.framework.zk.view.map.ZVectorLayer;
import com.talbero.yard.YardField;
import com.talbero.yard.presentation.YardEditorVectorTypeFactory;
import com.talbero.yard.presentation.YardEditorViewFilter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

public class YardEditorXYAxisLayerManager extends AbstractVectorLayerManager {

	public YardEditorXYAxisLayerManager(String inName, final ZMap inMap, final MapReferencePoints inReferencePoints,
										Serializable inYardModelGkey, IMapCommandManager inCommandManager) {
		super(inName, inMap, inCommandManager);
		_referencePoints = inReferencePoints;
		_yardModelGkey = inYardModelGkey;
		_userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
		// The reference points, yard model gkey and user context must already be assigned here,
		// because building the vectors queries with the gkey and context and converts through the
		// reference points.
		_layer.addVector(getXYAxisVector());
		_directionLayer = new ZVectorLayer(inName + "_direction");
		// Registers visibility changes on this layer; they arrive through the map's onMapEvent
		// handler below.
		_layer.addEventListener(new ZEventListener("visibilitychanged", true));
		_editorViewFilter = new YardEditorViewFilter();
		_map.addEventListener("onMapEvent", new EventListener() {
			public void onEvent(Event inEvent) throws Exception {
				JSONObject event = (JSONObject) inEvent.getData();
				// Only the event type is checked here. A feature-modified event from any layer of
				// the map reloads this layer; visibility events are filtered by layer name further
				// down.
				if ("visibilitychanged".equals(event.get("type"))) {
					onVisibilityChanged(event);
				} else if ("afterfeaturemodified".equals(event.get("type"))) {
					refresh();
				}
			}
		});
	}

	private void onVisibilityChanged(JSONObject inEvent) {
		JSONObject eventSource = (JSONObject) inEvent.get("object");
		if (eventSource != null) {
			if ("com.talbero.OpenLayers.Layer.Vector".equals(eventSource.get("CLASS_NAME"))) {
				String layerName = (String) eventSource.get("name");
				// The map reports visibility for every vector layer, so events for layers other
				// than the one named after this manager are ignored.
				if (getName().equals(layerName)) {
					JSONObject attributes = (JSONObject) eventSource.get("attributes");
					_isVisible = (Boolean) attributes.get("visibility");
					// The reset command always runs first, followed by restore when the layer
					// became visible or filter when it was hidden.
					_cmdMgr.executeCommand("resetDisplayButtonCommand");
					if (_isVisible)
						_cmdMgr.executeCommand("restoreOriginTransformXYAxesCommand");
					else
						_cmdMgr.executeCommand("filterOriginTransformXYAxesCommand");
				}
			}
		}
	}

	public boolean isVisible() {
		return _isVisible;
	}


	public void setReferencePoints(MapReferencePoints inReferencePoints) {
		_referencePoints = inReferencePoints;
	}

	public void setEditorViewFilter(YardEditorViewFilter inEditorViewFilter) {
		_editorViewFilter = inEditorViewFilter;
	}

	private boolean isVectorRequired(YardEditorVectorTypeFactory.YardEditorVectorType inVectorType) {
		if (_editorViewFilter != null) {
			return _editorViewFilter.isRequired(inVectorType);
		} else {
			return false;
		}
	}


	private AbstractCarinaEventListener getAnchorOriginLayerRefreshListener(final Serializable inEntityGkey, final String inEntityName, final FormAction inFormAction) {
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
	 * Patches a single feature where possible. A create or update of a YardOriginTransform whose
	 * record is found rebuilds only that feature. A delete removes the feature whose gkey
	 * attribute matches, but refreshAll stays true, so a full reload follows anyway. Null
	 * arguments, any other class name or a missing record lead straight to the full reload.
	 */
	public void refresh(Serializable inBinGkey, String inClassName, FormAction inFormAction) {
		boolean refreshAll = true;
		if (inBinGkey != null && inClassName != null && inFormAction != null) {
			if (FormAction.CREATE.equals(inFormAction) || FormAction.UPDATE.equals(inFormAction)) {
				if ("YardOriginTransform".equals(inClassName)) {
					// Fetches only the four fields the vector is built from.
					ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(_userContext, inClassName,
							inBinGkey, new String[]{
									YardField.XYSHIFT_ID.getFieldId(),
									YardField.XYSHIFT_X_COORD.getFieldId(),
									YardField.XYSHIFT_Y_COORD.getFieldId(),
									YardField.XYSHIFT_ROTATION_ANGLE_DEG.getFieldId()});
					if (vao != null) {
						String id = (String) vao.getFieldValue(YardField.XYSHIFT_ID);
						Double xCoord = (Double) vao.getFieldValue(YardField.XYSHIFT_X_COORD);
						Double yCoord = (Double) vao.getFieldValue(YardField.XYSHIFT_Y_COORD);
						Double cartesianRotationAngleDeg = (Double) vao.getFieldValue(YardField.XYSHIFT_ROTATION_ANGLE_DEG);
						ZVector binVector = getOriginTransformZVector(inBinGkey, id, xCoord, yCoord, cartesianRotationAngleDeg);
						// refreshAll is cleared only on this path, so only a successful
						// single-record update skips the full reload.
						_map.updateOrAddVectorLayerFeature(_layer, binVector);
						refreshAll = false;
					}
				}
			} else if (FormAction.DELETE.equals(inFormAction)) {
				// Finds the feature by the gkey attribute that getOrigTransAxisZVector stores on
				// every vector.
				ZVector binVector = _layer.getVectorWithAttribute("gkey", inBinGkey);
				if (binVector != null) {
					_map.removeVectorLayerFeature(_layer, binVector);
				}
			}
		}
		if (refreshAll) {
			refresh();
		}
	}

	/**
	 * Rebuilds every vector from a fresh query, so the layer ends up holding exactly the active
	 * transforms of the model at this moment. The result is then pushed to the map.
	 */
	public void refresh() {
		super.refresh();
		_layer.clearVectors();
		_layer.addVector(getXYAxisVector());
		_map.updateLayer(_layer);
	}

	public void clearXYAxisVectors() {
		// Runs a new query to obtain the vectors to remove, rather than reading them from the
		// layer.
		List<ZVector> xyAxisZVectors = getXYAxisVector();
		for (ZVector vector : xyAxisZVectors) {
			_layer.removeVector(vector);
		}
	}

	private void addOriginTransformVectors(List<ZVector> inVectors) {
		// The predicate limits rows to this yard model, and the filter set on the next lines keeps
		// only active records.
		DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform")
				.addDqField(YardField.XYSHIFT_ID)
				.addDqField(YardField.XYSHIFT_X_COORD)
				.addDqField(YardField.XYSHIFT_Y_COORD)
				.addDqField(YardField.XYSHIFT_SPATIAL_X_COORD)
				.addDqField(YardField.XYSHIFT_SPATIAL_Y_COORD)
				.addDqField(YardField.XYSHIFT_ROTATION_ANGLE_DEG)
				.addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, _yardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		addOriginTransformVectors(inVectors, dq);
	}

	/**
	 * Builds one vector per result row, indexing rows up to the total result count. A row with a
	 * null x or y yields no vector and is skipped after a warning is logged.
	 */
	private void addOriginTransformVectors(List<ZVector> inVectors, DomainQuery inDq) {
		BizResponse response = CrudDelegate.doDomainQuery(_userContext, inDq);
		QueryResult originTransforms = response.getQueryResult();
		if (originTransforms != null && originTransforms.getTotalResultCount() > 0) {
			for (int i = 0; i < originTransforms.getTotalResultCount(); i++) {
				Serializable originTransformGkey = (Serializable) originTransforms.getValue(i, originTransforms.getPrimaryKeyField());
				String id = (String) originTransforms.getValue(i, YardField.XYSHIFT_ID);
				Double xCoord = (Double) originTransforms.getValue(i, YardField.XYSHIFT_X_COORD);
				Double yCoord = (Double) originTransforms.getValue(i, YardField.XYSHIFT_Y_COORD);
				Double cartesianRotationAngleDeg = (Double) originTransforms.getValue(i, YardField.XYSHIFT_ROTATION_ANGLE_DEG);
				ZVector vector = getOriginTransformZVector(originTransformGkey, id, xCoord, yCoord, cartesianRotationAngleDeg);
				if (vector != null) {
					inVectors.add(vector);
				}
			}
		}
	}

	/**
	 * Example with origin (100, 50) and a null angle: the x point is (2100, 50) and the y point is
	 * (100, 2050), giving the line (100,2050)→(100,50)→(2100,50). With 90 degrees, both points
	 * turn counter-clockwise about the origin: the x point moves to (100, 2050) and the y point to
	 * (-1900, 50).
	 */
	private ZVector getOriginTransformZVector(Serializable inOriginTransformGkey, String inXYShiftId, Double inXCoord, Double inYCoord, Double inRotationAngleInDeg) {
		ZVector vector = null;
		// Builds a line from a point on the y-axis through the origin to a point on the x-axis, each at a fixed length
		if ((inXCoord != null) && (inYCoord != null)) {
			GeometryFactory gf = new GeometryFactory();
			Point origin = gf.createPoint(new Coordinate(inXCoord, inYCoord));
			Point xAxisPoint = gf.createPoint(new Coordinate(inXCoord + AXIS_DISPLAY_LENGTH, inYCoord));
			Point yAxisPoint = gf.createPoint(new Coordinate(inXCoord, inYCoord + AXIS_DISPLAY_LENGTH));
			// A null angle leaves the axes unrotated; only the two end points are rotated, since
			// the origin is the rotation centre.
			if (inRotationAngleInDeg != null) {
				double cartesianRotationAngleRadians = Math.toRadians(inRotationAngleInDeg);
				AffineTransformation rotation =
						AffineTransformation.rotationInstance(cartesianRotationAngleRadians, inXCoord, inYCoord);
				if (rotation != null) {
					xAxisPoint.apply(rotation);
					yAxisPoint.apply(rotation);
				}
			}
			Geometry originTransformXAxesGeom = gf.createLineString(new Coordinate[]{yAxisPoint.getCoordinate(),
					origin.getCoordinate(),
					xAxisPoint.getCoordinate()});
			// Every returned vector gets the black arrow style; an empty geometry yields null.
			if (!originTransformXAxesGeom.isEmpty()) {
				vector = getOrigTransAxisZVector(inOriginTransformGkey, inXYShiftId + "-XY axis", originTransformXAxesGeom, inXYShiftId);
				ZStyle style = getDirectionStyle();
				vector.setStyle(style);
			}
		} else {
			LOGGER.warn("Origin x or y coordinate is null for the Origin Transform =" + inXYShiftId);
		}
		return vector;
	}

	private ZVector getOrigTransAxisZVector(Serializable inOriginTransformGkey, String inId, Geometry inAxisLineString, String inXYShiftId) {
		// Converts the yard-coordinate line to map coordinates using the reference points, which
		// must be non-null here.
		ZLineString xyAxis = _referencePoints.convertLineStringToMapCoordinate(inAxisLineString);
		// The vector name is the gkey's string form, so the gkey must not be null.
		ZVector vector = new ZVector(inOriginTransformGkey.toString(), xyAxis);
		vector.setLabel(inId);
		// The gkey and entityId attributes identify the feature's entity; the three-argument
		// refresh relies on gkey to locate it for deletion.
		vector.setAttribute("gkey", inOriginTransformGkey);
		vector.setAttribute("entityId", "YardOriginTransform");
		vector.setAttribute(YardField.XYSHIFT_ID.getFieldId(), inXYShiftId);
		vector.setAttribute("label", inId);
		vector.setAttribute("selectionPrecedence", 4);
		return vector;
	}

	/**
	 * Produces a solid black stroke 3 wide. Arrow width and length are computed in the browser for
	 * each feature as round(60 × (zoom + 1) / numZoomLevels); for example, zoom 9 of 20 levels
	 * gives round(60 × 10 / 20) = 30. A feature not yet on a layer gets 8.
	 */
	protected static ZStyle getDirectionStyle() {
		ZStyle style = ZVector.getStyle("default");
		style.setAttribute("strokeColor", "#000000");
		style.setAttribute("strokeWidth", "3");
		style.setAttribute("arrowWidth", "${getArrowWidth}");
		style.setAttribute("arrowLength", "${getArrowLength}");
		style.setContextAttribute(
				"getArrowLength",
				"if (feature.layer) {"
						+ "   var zoom = feature.layer.map.getZoom() + 1;"
						+ "   var maxZoom = feature.layer.map.numZoomLevels;"
						+ "   var arrowLength = Math.round((60 * zoom/maxZoom));"
						+ "   return arrowLength;"
						+ "} else return 8;"
		);
		style.setContextAttribute(
				"getArrowWidth",
				"if (feature.layer) {"
						+ "   var zoom = feature.layer.map.getZoom() + 1;"
						+ "   var maxZoom = feature.layer.map.numZoomLevels;"
						+ "   var arrowWidth = Math.round((60 * zoom/maxZoom));"
						+ "   return arrowWidth;"
						+ "} else return 8;"
		);
		return style;
	}

	/**
	 * Wraps the model-wide query into a new list, which the constructor, refresh and
	 * clearXYAxisVectors each use.
	 */
	private List<ZVector> getXYAxisVector() {
		List<ZVector> vectors = new ArrayList<ZVector>();
		addOriginTransformVectors(vectors);
		return vectors;
	}

	private boolean referencePointsSet() {
		return _referencePoints != null && _referencePoints.size() >= _referencePoints.getMinimumReferencePoints();
	}

	/**
	 * Starts true and changes only when a visibility event for this layer arrives.
	 */
	private boolean _isVisible = true;
	/**
	 * Captured from the ZK request that constructs the manager and reused for every later query.
	 */
	private UserContext _userContext;
	private Serializable _yardModelGkey;
	private MapReferencePoints _referencePoints;

	private ZVectorLayer _directionLayer;
	private YardEditorViewFilter _editorViewFilter;

	/**
	 * Length of each axis arm in yard coordinate units, applied before conversion to map
	 * coordinates.
	 */
	private static int AXIS_DISPLAY_LENGTH = 2000;
	private static final Logger LOGGER = Logger.getLogger(YardEditorXYAxisLayerManager.class);
}
