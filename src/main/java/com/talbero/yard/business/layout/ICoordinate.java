/*
 * Adds a planar x and y position and a bin key to a block range, plus helpers to change tier, drop
 * to ground tier, measure distance and apply an affine transform.
 */
package com.talbero.yard.business.layout;

import com.vividsolutions.jts.geom.util.AffineTransformation;

public interface ICoordinate extends IBlockRange {

	double getXCoord();

	double getYCoord();

	Long getBinGkey();

	void setBinGkey(Long inBinGkey);

	double distanceTo(ICoordinate inCoordinate);

	ICoordinate withTier(int inTier);

	ICoordinate withGroundTier();

	ICoordinate transform(AffineTransformation inTransformation);

}
