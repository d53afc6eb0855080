/*
 * Computes derived field values for yard entities: formatted swap details, and the planar or
 * longitude/latitude coordinates of one vertex of a bin's geometry. synthesizeFieldValue picks a
 * handler by comparing the requested metafield id against five known ids. Each coordinate handler
 * gets the bin, or for longitude the bin's gkey, from the first dependent field, and the vertex
 * position from the BCD_SEQUENCE field of the same value source. Tracks use their centerline and
 * other bins their polygon. If an input is missing, the handler logs an error and returns 0.0;
 * latitude and longitude also need the current thread's yard and its bin model.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.model.SwapHistory;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardSynthesizer extends AbstractFieldSynthesizer {
	
	private static final Logger LOGGER				= Logger.getLogger(YardSynthesizer.class);
	
	/**
	 * Ids are tested in order and the first match wins; any id outside the five handled ones falls
	 * through to the null at the end.
	 */
	@Override
	@Nullable
	public Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields,
			ValueSource inValueSource) {
		
		if(YardBizMetafield.SH_FORMATTED_SWAP_DETAILS.equals(inMetafieldId)) {
			return SwapHistory.getFormattedSwapDetails(inValueSource);
		} else if(YardBizMetafield.BCD_X_COORD.equals(inMetafieldId)) {
			return getBinCoordinateDetailsXCoord(inValueSource, inDependentFields);
		} else if(YardBizMetafield.BCD_Y_COORD.equals(inMetafieldId)) {
			return getBinCoordinateDetailsYCoord(inValueSource, inDependentFields);
		} else if(YardBizMetafield.BCD_LATITUDE.equals(inMetafieldId)) {
			return getBinCoordinateDetailsLatitude(inValueSource, inDependentFields);
		} else if(YardBizMetafield.BCD_LONGITUDE.equals(inMetafieldId)) {
			return getBinCoordinateDetailsLongitude(inValueSource, inDependentFields);
		}
		
		return null;
	}

	/**
	 * BCD_SEQUENCE is one-based, so sequence 1 reads vertex index 0; sequence 3 on a centerline
	 * reads getCoordinateN(2).x.
	 */
	private Double getBinCoordinateDetailsXCoord(@NotNull ValueSource inValues, @NotNull MetafieldIdList inDependentFields) {
		Coordinate coordinate;
		Double xValue = 0.0;
		// Without a dependent field there is nowhere to read the bin from, so 0.0 is returned
		// after logging.
		if(inDependentFields.getSize() < 1) {
			LOGGER.error("Empty inDependentFields in getBinCoordinateDetailsXCoord");
			return xValue;
		}
		// The first dependent field must hold an AbstractBin; a value of any other type fails this
		// cast.
		AbstractBin abstractBin = (AbstractBin) inValues.getFieldValue(inDependentFields.get(0));
		if(abstractBin == null) {
			LOGGER.error("null abstractBin in getBinCoordinateDetailsXCoord");
			return xValue;
		}
		
		// A track is linear, so its vertices come from the centerline; every other bin is read
		// from its polygon.
		if(YardUtils.isAbstractBinATrack(abstractBin)) {
			LineString binCenterLine = (LineString) abstractBin.getAbnCenterline();
			int sequenceNum = (Integer) inValues.getFieldValue(BinField.BCD_SEQUENCE);
			coordinate = binCenterLine.getCoordinateN(sequenceNum-1);
			xValue = coordinate.x;
		}
		else {
			Geometry binPolygon = abstractBin.getAbnPolygon();
			int sequenceNum = (Integer) inValues.getFieldValue(BinField.BCD_SEQUENCE);
			// For a JTS polygon, getCoordinates repeats the closing point, so a four-corner
			// polygon yields five coordinates and sequence 5 returns the first corner again.
			Coordinate[] coordinates = binPolygon.getCoordinates();
			coordinate = coordinates[sequenceNum-1];
			xValue = coordinate.x;
		}
		
		return xValue;
	}
	
	/**
	 * Mirrors the X helper step for step, reading coordinate.y instead of coordinate.x.
	 */
	private Double getBinCoordinateDetailsYCoord(@NotNull ValueSource inValues,	@NotNull MetafieldIdList inDependentFields) {
		Coordinate coordinate;
		Double yValue = 0.0;
		if(inDependentFields.getSize() < 1) {
			LOGGER.error("Empty inDependentFields in getBinCoordinateDetailsYCoord");
			return yValue;
		}
		AbstractBin abstractBin = (AbstractBin) inValues.getFieldValue(inDependentFields.get(0));
		if(abstractBin == null) {
			LOGGER.error("null abstractBin in getBinCoordinateDetailsYCoord");
			return yValue;
		}
		
		if(YardUtils.isAbstractBinATrack(abstractBin)) {
			LineString binCenterLine = (LineString) abstractBin.getAbnCenterline();
			int sequenceNum = (Integer) inValues.getFieldValue(BinField.BCD_SEQUENCE);
			coordinate = binCenterLine.getCoordinateN(sequenceNum-1);
			yValue = coordinate.y;
		}
		else {
			Geometry binPolygon = abstractBin.getAbnPolygon();
			int sequenceNum = (Integer) inValues.getFieldValue(BinField.BCD_SEQUENCE);
			Coordinate[] coordinates = binPolygon.getCoordinates();
			coordinate = coordinates[sequenceNum-1];
			yValue = coordinate.y;
		}
		
		return yValue;
	}
	
	private Double getBinCoordinateDetailsLatitude(@NotNull ValueSource inValues, @NotNull MetafieldIdList inDependentFields) {
		Double latidude = 0.0;
		if(inDependentFields.getSize() < 1) {
			LOGGER.error("Empty inDependentFields in getBinCoordinateDetailsLatitude");
			return latidude;
		}
		AbstractBin abstractBin = (AbstractBin) inValues.getFieldValue(inDependentFields.get(0));
		if(abstractBin==null) {
			LOGGER.error("AbstractBin is null in getBinCoordinateDetailsLatitude");
			return latidude;
		}
		// The polygon is taken first and replaced by the centerline for tracks, so a track never
		// uses its polygon here.
		Geometry binGeometry = abstractBin.getAbnPolygon();
		if(YardUtils.isAbstractBinATrack(abstractBin)) {
			binGeometry = (LineString) abstractBin.getAbnCenterline();
		}
		// The yard comes from the thread context, so the result depends on the calling thread
		// having a yard set.
		Yard yard = ContextHelper.getThreadYard();
		if(yard==null) {
			LOGGER.error("Yard is null in getBinCoordinateDetailsLatitude.");
			return latidude;
		}
		AbstractBin yardBinModel = yard.getYrdBinModel();
		if(yardBinModel==null) {
			LOGGER.error("YardBinModel is null in getBinCoordinateDetailsLatitude.");
			return latidude;
		}
		int sequenceNum = (Integer) inValues.getFieldValue(BinField.BCD_SEQUENCE);
		// The sequence is passed on unchanged, whereas the X and Y helpers subtract one
		// themselves. The yard bin model's gkey goes along with the geometry, and YardUtils turns
		// the chosen vertex into a longitude/latitude point.
		Point lontLatPoint = YardUtils.getLongLatPointOfGeometryCoordinate(yardBinModel.getAbnGkey(), binGeometry, sequenceNum);
		if(lontLatPoint!=null) {
			// The point's Y holds latitude; when no point comes back, the 0.0 default stays.
			latidude = lontLatPoint.getY();
		}		
		return latidude;
	}
	
	/**
	 * Unlike the latitude helper, the dependent field here holds the bin's gkey as a Long, not the
	 * bin itself.
	 */
	private Double getBinCoordinateDetailsLongitude(@NotNull ValueSource inValues, @NotNull MetafieldIdList inDependentFields) {
		Double longitude = 0.0;
		if(inDependentFields.getSize() < 1) {
			LOGGER.error("Empty inDependentFields in getBinCoordinateDetailsLongitude");
			return longitude;
		}
		Long abnBinGkey = (Long) inValues.getFieldValue(inDependentFields.get(0));
		if(abnBinGkey==null) {
			LOGGER.error("AbnBinGkey is null in getBinCoordinateDetailsLongitude");
			return longitude;
		}
		// The bin is loaded by an equality query on ABN_GKEY, asking for a single matching entity.
		DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY,abnBinGkey));
		AbstractBin abstractBin = (AbstractBin)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		if(abstractBin==null) {
			LOGGER.error("AbstractBin is null in getBinCoordinateDetailsLongitude");
			return longitude;
		}
		Geometry binGeometry = abstractBin.getAbnPolygon();
		if(YardUtils.isAbstractBinATrack(abstractBin)) {
			binGeometry = (LineString) abstractBin.getAbnCenterline();
		}
		Yard yard = ContextHelper.getThreadYard();
		if(yard==null) {
			LOGGER.error("Yard is null in getBinCoordinateDetailsLongitude.");
			return longitude;
		}
		AbstractBin yardBinModel = yard.getYrdBinModel();
		if(yardBinModel==null) {
			LOGGER.error("YardBinModel is null in getBinCoordinateDetailsLongitude.");
			return longitude;
		}
		int sequenceNum = (Integer) inValues.getFieldValue(BinField.BCD_SEQUENCE);
		// Same conversion as in the latitude helper, using the bin loaded by the query.
		Point longLatPoint = YardUtils.getLongLatPointOfGeometryCoordinate(yardBinModel.getAbnGkey(), binGeometry, sequenceNum);
		if(longLatPoint!=null) {
			// The point's X holds longitude.
			longitude = longLatPoint.getX();
		}
		return longitude;
	}
}
