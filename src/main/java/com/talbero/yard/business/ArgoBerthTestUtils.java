package com.talbero.yard.business;

import com.talbero.argo.business.api.IArgoBerthTestUtils;
import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.List;

/**
 * Argo Berth Test utility
 *
 */
public class ArgoBerthTestUtils implements IArgoBerthTestUtils {
	/**
	 * Updates the bin polygon of a berth in a Berth Model
	 */
	@Override
	public void updateBerthPolygon(AbstractBin inYardBinModel, String inBerthName, Polygon inPolygon) {
		// A berth name that does not resolve to a bin is ignored, so the call then changes
		// nothing.
		final AbstractBin berth = inYardBinModel.findDescendantBinFromInternalSlotString(inBerthName, null);
		if (berth != null) {
			berth.updateBinPolygon(inPolygon);
		}
	}

	/**
	 * Update the location of a bollard in a Berth Model
	 */
	@Override
	public void updateBollardLocation(AbstractBin inYardBinModel, String inBollardName, Point inLocation) {
		YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().
				downcast(inYardBinModel, YardBinModel.class);
		// The lookup below does not use the loop variable, so each pass runs the same search; the
		// loop only limits it to models that have berths and stops at the first hit.
		final List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(yardBinModel);
		for (Berth berth : berths) {
			// The bollard is looked up by name across the whole yard model, not within the current
			// berth.
			BerthMarker bollard = BerthMarker.findBerthMarkerFromName(yardBinModel, inBollardName, BerthMarkerTypeEnum.BOLLARD);
			if (bollard != null) {
				bollard.updateLocation(inLocation);
				break;
			}
		}
	}

	/**
	 * Updates the facing direction (a compass direction) for all the berths in the berth model
	 * of the complex, if found.
	 */
	@Override
	public void updateFacingDirectionForAllBerths(Complex inComplex, double inCompassDirectionDeg) {
		// A complex with no berth model is skipped without error.
		final BerthModel berthModel = BerthModel.findBerthModelFromComplexKey(inComplex.getCpxGkey());
		if (berthModel != null) {
			List<Berth> berths = berthModel.findAllBerthsInModel();
			for (Berth berth : berths) {
				berth.updateFacingDirectionDeg(inCompassDirectionDeg);
			}
		}
	}
}
