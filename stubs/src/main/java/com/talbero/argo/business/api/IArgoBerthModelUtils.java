/* Stand-in for the platform's com.talbero.argo.business.api.IArgoBerthModelUtils, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.BollardLocation;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.QuaySpan;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/** Berth-model geometry the yard module provides: bollards, 1D quay offsets and yard XY. */
public interface IArgoBerthModelUtils {
    double mapYardXyTo1dOffsetCm(AbstractBin inYardBinModel, Point inYardXyCm);

    Point map1dOffsetToYardXy(Complex inComplex, double inOneDimOffsetCm);

    BollardLocation map1dOffsetToBollardLocation(Complex inComplex, double inOneDimOffsetCm);

    double mapBollardLocationTo1dOffsetCm(Complex inComplex, BollardLocation inBollardLocation);

    double calculateBollardTo1dOffsetCm(AbstractBin inYardBinModel, String inBollardName);

    void snap1dSpanAwayFromDivisions(AbstractBin inYardBinModel, QuaySpan inOutQuaySpanCm);

    void snapPolygonToBerthModel(AbstractBin inYardBinModel, Polygon inOutPolygonCm);
}
