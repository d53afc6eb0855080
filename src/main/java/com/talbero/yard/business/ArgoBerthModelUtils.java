package com.talbero.yard.business;

import com.talbero.argo.business.api.IArgoBerthModelUtils;
import com.talbero.argo.business.model.BollardLocation;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.QuaySpan;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Implementations of the IArgoBerthModelUtils methods, backed by the berth model of the complex.
 *
 */
public class ArgoBerthModelUtils implements IArgoBerthModelUtils {
	/**
	 * Calculates the offset, in centimeters, of the point (a voyage's inbound or outbound location) from
	 * its berth's zero location.
	 */
	@Override
	public double mapYardXyTo1dOffsetCm(AbstractBin inYardBinModel, Point inYardXyCm) {
		// The bin is downcast so the owning yard chain can be walked; the berth model used is
		// always the one keyed on the complex that owns this yard, never one chosen by the caller.
		YardBinModel ybm = (YardBinModel)HibernateApi.getInstance().downcast(inYardBinModel,
			YardBinModel.class);

		// Calculate the 1-d berth offset.
		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			ybm.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey());
		// The bin model is passed along with the coordinate, so the same point can map to
		// different offsets under different yard models of the same complex.
		return berthModel.getOffsetFromCoordinate(inYardXyCm.getCoordinate(), ybm);
	}

	/**
	 * Calculates a point (an inbound or outbound location of a voyage) from an offset, in centimeters,
	 * relative to the zero of the voyage's berth.
	 */
	@Override
	public Point map1dOffsetToYardXy(Complex inComplex, double inOneDimOffsetCm) {
		// Here the berth model comes straight from the complex key, so no yard bin model is
		// involved and the result is a plain point built from the returned coordinate.
		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			inComplex.getCpxBerthModelGkey());
		// A fresh GeometryFactory with default settings is made on each call, so the point carries
		// no SRID or precision from the berth model.
		return new GeometryFactory().createPoint(berthModel.getCoordinateFromOffset(inOneDimOffsetCm));
	}

	/**
	 * Calculates a bollard location given a 1-d position on the berth.
	 */
	@Override
	public BollardLocation map1dOffsetToBollardLocation(Complex inComplex, double inOneDimOffsetCm) {
		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			inComplex.getCpxBerthModelGkey());
		// The conversion itself is left to the berth model; this method only finds the model for
		// the complex.
		return berthModel.map1dOffsetToBollardLocation(inOneDimOffsetCm);
	}

	/**
	 * Calculates an offset along the berth given a bollard location.
	 */
	@Override
	public double mapBollardLocationTo1dOffsetCm(Complex inComplex,
												 BollardLocation inBollardLocation) {
		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			inComplex.getCpxBerthModelGkey());
		// This is the inverse of map1dOffsetToBollardLocation on the same berth model.
		return berthModel.mapBollardLocationTo1dOffsetCm(inBollardLocation);
	}

	/**
	 * Calculates the offset, in centimeters, of a bollard marker from its berth's zero location.
	 */
	@Override
	public double calculateBollardTo1dOffsetCm(AbstractBin inYardBinModel, String inBollardName) {
		YardBinModel ybm = (YardBinModel)HibernateApi.getInstance().downcast(inYardBinModel,
			YardBinModel.class);

		// The yard, facility and complex chain must all be set, since each step is dereferenced
		// without a null check.
		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			ybm.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey());
		return berthModel.calculateBollardTo1dOffsetCm(ybm, inBollardName);
	}

	/**
	 * Snaps (modifies) a 1-d berth span plan to ensure that it dodges any berth divisions that are part of the
	 * berth model.
	 */
	@Override
	public void snap1dSpanAwayFromDivisions(AbstractBin inYardBinModel, QuaySpan inOutQuaySpanCm) {
		YardBinModel ybm = (YardBinModel)HibernateApi.getInstance().downcast(inYardBinModel,
			YardBinModel.class);

		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			ybm.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey());
		// The span is changed in place; the original bin is passed on, not the downcast one.
		berthModel.snap1dSpanAwayFromDivisions(inYardBinModel, inOutQuaySpanCm);
	}

	/**
	 * Snaps (modifies) a quadrilateral berth span plan to ensure that it dodges any berth divisions that are
	 * part of the berth model. Keep in mind that the parameters of the polygon are in centimeters (not
	 * coordinates.)
	 */
	@Override
	public void snapPolygonToBerthModel(AbstractBin inYardBinModel, Polygon inOutPolygonCm) {
		YardBinModel ybm = (YardBinModel)HibernateApi.getInstance().downcast(inYardBinModel,
			YardBinModel.class);

		BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class,
			ybm.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey());
		// The polygon is changed in place and stays in centimeters, as the method comment says.
		berthModel.snapPolygonToBerthModel(inYardBinModel, inOutPolygonCm);
	}
}
