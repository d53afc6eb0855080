/*
 * Keeps a map layer of markers for the yard model's active origin transforms and lets the user
 * place a new origin by drawing a marker. Transform rows are queried once into a cache keyed by
 * primary key. Their centimetre coordinates are converted through the reference points into map
 * coordinates for the markers. A draw control named setOrigin raises markeradded map events, and
 * the constructor's listener sends only those to onMarkerAdded. That method converts the clicked
 * point back to centimetres and lon/lat and opens a command; when the command closes, the cache is
 * reloaded, the layer redrawn and a follow-up command executed.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.view.map.ZControl;
import com.talbero.framework.zk.view.map.ZDrawMarker;
import com.talbero.framework.zk.view.map.ZEventListener;
import com.talbero.framework.zk.view.map.ZIcon;
import com.talbero.framework.zk.view.map.ZLonLat;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZMarker;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

public class YardEditorAnchorOriginLayerManager extends AbstractMarkerLayerManager {

	private Serializable _yardModelGkey;
	/**
	 * Captured once, when the manager is built, and reused for every query it runs.
	 */
	private UserContext _userContext = ZkRequestContextFactory.currentZkRequestContext().getUserContext();
	private MapReferencePoints _referencePoints;

	/**
	 * Lazily built cache of transform rows in query order. Null means not yet loaded; an empty map
	 * means loaded with no rows.
	 */
	private Map<Serializable, ValueHolder> _originTransformValueMap;

	public YardEditorAnchorOriginLayerManager(String inName, ZMap inMap, MapReferencePoints inReferencePoints, Serializable inYardModelGkey, IMapCommandManager inCommandManager) {
		super(inName, inMap, inCommandManager);
		// Both fields must be set before the marker call below, which queries by the gkey and
		// converts through the reference points.
		this._yardModelGkey = inYardModelGkey;
		this._referencePoints = inReferencePoints;
		_layer.addMarker(getOriginTransformMarkers());
		// Handles only markeradded events whose object name is setOrigin, the name given to the
		// draw control in getControls; all other map events are ignored.
		_map.addEventListener("onMapEvent", new EventListener() {
			public void onEvent(Event inEvent) throws Exception {
				JSONObject event = (JSONObject) inEvent.getData();
				if ("markeradded".equals(event.get("type"))) {
					JSONObject evObject = (JSONObject) event.get("object");
					if ("setOrigin".equals(evObject.get("name"))) {
						onMarkerAdded(event);
					}
				}
			}
		});
	}

	@Nullable
	public List<ZMarker> getOriginTransformMarkers() {
		// Loads the cache on first use, or again after refresh has cleared it.
		if(_originTransformValueMap == null){
			initialzeOriginTransformValueMap();
		}
		List<ZMarker> markers = new ArrayList<ZMarker>();
		// The counter goes up only for rows that produce a marker, so ids stay consecutive. With
		// three rows where the second has no y, the ids are anchorOriginPt1 and anchorOriginPt2.
		int index = 0;
		for(Map.Entry<Serializable, ValueHolder> originTransformEntry : _originTransformValueMap.entrySet()) {
			ValueHolder vh = originTransformEntry.getValue();
			final String xyShiftId = (String) vh.getFieldValue(YardField.XYSHIFT_ID);
			final Double x = (Double) vh.getFieldValue(YardField.XYSHIFT_X_COORD);
			final Double y = (Double) vh.getFieldValue(YardField.XYSHIFT_Y_COORD);
			// A row missing either coordinate is logged and produces no marker.
			if(x == null || y == null){
				LOGGER.warn("Origin x or y coordinate is null for the Origin Transform =" + xyShiftId);
				 continue;
			}
			GeometryFactory gf = new GeometryFactory();
			Point xyInCm = gf.createPoint(new Coordinate(x, y));
			// Stored x and y are in centimetres; the reference points turn them into map
			// coordinates for the marker position.
			Point mapPoint = _referencePoints.convertCmPointToMapPoint(xyInCm);
			ZMarker originPt = new ZMarker("anchorOriginPt" + ++index, new ZLonLat(mapPoint.getX(), mapPoint.getY()), getAnchorOriginPointIcon());
			markers.add(originPt);
		}
		return markers;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Clearing the cache makes getOriginTransformMarkers query again, so the layer picks up
		// transforms added, changed or deactivated since the last load.
		_originTransformValueMap = null;
		_layer.clearMarkers();
		_layer.addMarker(getOriginTransformMarkers());
		_map.updateLayer(_layer);
	}

	private void initialzeOriginTransformValueMap(){
		// The map is created before querying, so when no rows come back it stays empty rather than
		// null. No new query then happens until the next refresh.
		_originTransformValueMap = new LinkedHashMap<Serializable, ValueHolder>();
		QueryResult qr = getOriginTransforms();
		if(qr == null || qr.getTotalResultCount() <= 0){
			return;
		}

		for (int i = 0; i < qr.getTotalResultCount(); i++) {
			// Rows are keyed by primary key, and a row with no value holder is skipped.
			Serializable key = (Serializable) qr.getValue(i, qr.getPrimaryKeyField());
			ValueHolder vh = qr.getValueHolder(i);
			if(vh != null){
				_originTransformValueMap.put(key, vh);
			}
		}
	}

	/**
	 * Queries active origin transforms whose bin model equals the yard model gkey. It fetches the
	 * id, the centimetre and spatial coordinates, and the rotation angle.
	 */
	private QueryResult getOriginTransforms(){
		DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform")
				.addDqField(YardField.XYSHIFT_ID)
				.addDqField(YardField.XYSHIFT_X_COORD)
				.addDqField(YardField.XYSHIFT_Y_COORD)
				.addDqField(YardField.XYSHIFT_SPATIAL_X_COORD)
				.addDqField(YardField.XYSHIFT_SPATIAL_Y_COORD)
				.addDqField(YardField.XYSHIFT_ROTATION_ANGLE_DEG)
				.addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, _yardModelGkey));

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		BizResponse br = CrudDelegate.doDomainQuery(_userContext, dq);
		br.getQueryResult();
		return br.getQueryResult();
	}

	private static ZIcon getAnchorOriginPointIcon() {
		// The same icon is used for loaded markers and for the draw control, so placed and loaded
		// origins look alike.
		return new ZIcon("common/images/openlayers/marker.png", 14, 14, -7, -7);
	}

	private void onMarkerAdded(final JSONObject inEvent) {
		// An event without a marker object is logged and dropped.
		if (inEvent.get("marker") == null) {
			LOGGER.error("Event object does not contain a valid marker!");
			return;
		}
		JSONObject marker = (JSONObject) inEvent.get("marker");
		Number mapXPoint = (Number) marker.get("longitude");
		Number mapYPoint = (Number) marker.get("latitude");
		GeometryFactory gf = new GeometryFactory();
		Point xy = gf.createPoint(new Coordinate(mapXPoint.doubleValue(), mapYPoint.doubleValue()));
		// The clicked map point is converted twice: into centimetres for the XY attributes and
		// into lon/lat for the spatial attributes given to the command.
		Point cm = _referencePoints.convertMapPointToCmPoint(xy);
		Point lonLatPt = _referencePoints.convertMapPointToLonLat(xy);
		IBaseCommand command = _cmdMgr.buildCommand("openAnchorOriginCommand");
		command.setAttribute(YardField.XYSHIFT_X_COORD.getFieldId(), cm.getX());
		command.setAttribute(YardField.XYSHIFT_Y_COORD.getFieldId(), cm.getY());
		command.setAttribute(YardField.XYSHIFT_SPATIAL_X_COORD.getFieldId(), lonLatPt.getX());
		command.setAttribute(YardField.XYSHIFT_SPATIAL_Y_COORD.getFieldId(), lonLatPt.getY());
		command.setAttribute("yardModelGkey", _yardModelGkey);
		// When the opened command signals close, the cache is rebuilt by a fresh query and the
		// layer redrawn. Only after that does restoreOriginTransformXYAxesCommand run.
		command.setAttribute("closeListener", new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				initialzeOriginTransformValueMap();
				_layer.clearMarkers();
				_layer.addMarker(getOriginTransformMarkers());
				_map.updateLayer(_layer);
				_cmdMgr.executeCommand("restoreOriginTransformXYAxesCommand");
			}
		});
		_cmdMgr.executeCommand(command);
	}

	@Override
	protected List<ZControl> getControls() {
		// Builds the single draw control. Its name, setOrigin, must match the check in the
		// constructor's listener, or placed markers are ignored.
		MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
		ZDrawMarker drawMarker = new ZDrawMarker(_layer, getAnchorOriginPointIcon(), "setOrigin");
		drawMarker.setDisplayClass("olControlOrigin");
		drawMarker.setOption("title", translator.getMessage(YardPropertyKeys.TOOLTIP_SET_ANCHOR_ORIGIN));
		drawMarker.addEventListener(new ZEventListener("markeradded", true));
		return Arrays.<ZControl>asList(drawMarker);
	}

	/**
	 * Replaces the converter without rebuilding markers, so existing markers keep their positions
	 * until refresh or the next close of the origin command.
	 */
	public void setReferencePoints(MapReferencePoints inReferencePoints) {
		_referencePoints = inReferencePoints;
	}

	private static final Logger LOGGER = Logger.getLogger(YardEditorAnchorOriginLayerManager.class);
}
