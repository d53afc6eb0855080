/*
 * Declares a cache that hands out coordinate providers per bin group, stack block or rail track
 * plan, builds a coordinate for a bin within a block range, and can be invalidated as a whole;
 * BEAN_ID holds its bean identifier.
 */
package com.talbero.yard.business.layout;

import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;

import org.jetbrains.annotations.NotNull;

public interface IBinCoordinateCache {

	String BEAN_ID = "binCoordinateCache";

	IBinCoordinateProvider getCoordinatesForBinGroup(@NotNull BinGroup inGroup);

	IBinCoordinateProvider getCoordinatesForBlock(@NotNull StackBlock inBlock);

	IBinCoordinateProvider getCoordinatesForRailTz(@NotNull TrackPlan inTrackPlan);


	ICoordinate createCoordinate(AbstractBin inBin, IBlockRange inBlockRange);

	void invalidate();


}
