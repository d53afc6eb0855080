/* Stand-in for the platform's com.talbero.argo.business.api.IArgoBerthTestUtils, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.Complex;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/** Test helpers the yard module provides for berths. */
public interface IArgoBerthTestUtils {
    void updateBerthPolygon(AbstractBin inYardBinModel, String inBerthName, Polygon inPolygon);

    void updateBollardLocation(AbstractBin inYardBinModel, String inBollardName, Point inLocation);

    void updateFacingDirectionForAllBerths(Complex inComplex, double inCompassDirectionDeg);
}
