package com.talbero.yard.testharness;

import com.google.common.collect.ImmutableSet;

/**
 * <p>
 * A static utility class to help make the creation of test track plan models easier.
 * </p>
 */
public class TrackPlanModelFactory {

	/*************
	 * Constants *
	 *************/
	public static final String TRACK_TRA = "TRA"; 
	/**
	 * Track names used by trackPlanWithFourTracks; tests can look tracks up by them.
	 */
	public static final String TRACK_TRB = "TRB";
	public static final String TRACK_TRC = "TRC";
	public static final String TRACK_TRD = "TRD";

	/**
	 * Transfer zone names; TRZ1 gets 10 rows and TRZ2 gets 20.
	 */
	public static final String TRZ1 = "TRZ1"; 
	public static final String TRZ2 = "TRZ2";

	private TrackPlanModelFactory(){}

	public static TrackPlanModel trackPlanWithFourTracks(){
		// Each call builds a new model and yard, because a model can be written only once.
		final TrackPlanModel trackPlanModel = new TrackPlanModel("TP1", YardModelFactory.emptyYardModel("RAIL1"));
		trackPlanModel.withTracks(ImmutableSet.of(TRACK_TRA,TRACK_TRB,TRACK_TRC,TRACK_TRD));
		//Adds Tz builders to model, and tells them how many rows to write.
		trackPlanModel.railTz(TRZ1).numberOfRows(10);
		// 20 rows, so tpCoordinate accepts row indexes 1 to 20 for this zone.
		trackPlanModel.railTz(TRZ2).numberOfRows(20);
		return trackPlanModel;
	}
}
