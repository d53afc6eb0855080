package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailTrack extends RailTrackHbr
{

	/**
	 * If an active track exists as a child of the inParentPlan and having the specified inTrackName, this method returns it.
	 * Otherwise a new RailTrack with the specified inTrackName is created as a child of the inParentPlan and returned.
	 * @param inParentPlan The parent track plan.
	 * @param inTrackName the name of the desired RailTrack
	 * @return The located or created track.
	 * @throws BizViolation if the specified track name is longer than the 3 chars max
	 */
	public static RailTrack findOrCreateRailTrack(TrackPlan inParentPlan, String inTrackName) throws BizViolation
	{
		// Track names are limited to 3 chars because the bin name reserves exactly 3 trailing
		// chars for the padded track name; a longer name would leave nothing for
		// getRailTrackNameString to split off correctly.
		if (inTrackName.length() > 3)
		{
			throw BizViolation.create(YardPropertyKeys.TRACK_NAME_TOO_LONG, null, Integer.valueOf(3));
		}
		// Lookup uses the padded bin name, so "7" and "__7" resolve to the same track and no
		// duplicate is created.
		RailTrack railTrack = findRailTrackFromPlanAndName(inParentPlan, inTrackName);

		if (railTrack == null)
		{
			String railTrackBinName = computeBinNameFromPlanAndTrackName(inParentPlan, inTrackName);
			railTrack = createRailTrack(inParentPlan, railTrackBinName);
		}

		return railTrack;
	}

	/**
	 * Creates and saves a new RailTrack as a child of the given track plan.
	 * @param inParentPlan the parent track plan
	 * @param inRailTrackBinName the full bin name of the track (plan name followed by the padded track name)
	 * @return RailTrack, never null .
	 */
	static RailTrack createRailTrack(TrackPlan inParentPlan, String inRailTrackBinName)
	{
		// Context and type are found or created by code, so the first track created in a fresh
		// setup also creates them.
		BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_RAILCARS",
		                                                          true,
		                                                          "STOWAGE_RAILCARS",
		                                                          true);
		// The track type level is one below the parent plan, matching getBinLevel, which is always
		// the parent level plus one.
		BinType binType = BinType.findOrCreateBinType("TRACK_TRACK",
		                                              true,
		                                              "TRACK_TRACK",
		                                              (inParentPlan.getBinLevel() + 1L),
		                                              binContext, true);

		RailTrack railTrack = new RailTrack();
		railTrack.updateName(inRailTrackBinName);
		railTrack.setAbnParentBin(inParentPlan);
		railTrack.setAbnBinType(binType);
		// getBinLevel reads the parent, so setAbnParentBin must run before this line or the parent
		// is null.
		railTrack.setAbnBinLevel(railTrack.getBinLevel());
		railTrack.setTptTrackDisplayOrder(1);

		HibernateApi.getInstance().save(railTrack);

		return railTrack;
	}

	/**
	 * Will return null if there is no track with the specified track name.
	 * @param inParentPlan The parent plan
	 * @param inTrackName The track name
	 * @return The track with the specified name or null if no such track exists.
	 */
	@Nullable
	public static RailTrack findRailTrackFromPlanAndName(TrackPlan inParentPlan, String inTrackName)
	{
		return findRailTrackFromPlanAndBinName(inParentPlan, RailTrack.computeBinNameFromPlanAndTrackName(inParentPlan, inTrackName));
	}

	/**
	 * Will return null if there is no track with the specified bin name.
	 * @param inParentPlan The parent plan
	 * @param inRailTrackBinName The full bin name of the track (plan name followed by the padded track name).
	 * @return The track with the specified name or null if no such track exists.
	 */
	@Nullable
	public static RailTrack findRailTrackFromPlanAndBinName(TrackPlan inParentPlan, String inRailTrackBinName)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inRailTrackBinName))
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentPlan.getAbnGkey()));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return (RailTrack)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Takes the already computed bin name (plan name plus padded track name), not the bare track
	 * name; validateUniqueness passes getAbnName directly.
	 */
	@Nullable
	public static RailTrack findRailTrackFromPlanAndName(Serializable inParentPlanGkey, String inComputedTrackName)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inComputedTrackName))
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentPlanGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return (RailTrack)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	public static List<RailTrack> findAllRailTracksFromPlan(TrackPlan inTrackPlan)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackPlan.getPrimaryKey()));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * The array must hold at least one gkey: an empty array fails on the element read in the
	 * single-key branch.
	 */
	public static QueryResult findAllRailTracksFromPlan(Serializable[] inTrackPlanGkeys, MetafieldIdList inRequiredFields)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack").addDqFields(inRequiredFields);
		
		// A single key uses an equality predicate instead of an IN list of one.
		if (inTrackPlanGkeys.length > 1)
		{
			dq.addDqPredicate(PredicateFactory.in(BinField.ABN_PARENT_BIN, inTrackPlanGkeys));
		}
		else
		{
			dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackPlanGkeys[0]));
		}
		
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		
	}
	
	/**
	 * @param inTrackPlan inTrackPlan
	 * @return the top most rail track
	 */
	@Nullable
	public static RailTrack findTopMostRailTrackFromPlan(@NotNull TrackPlan inTrackPlan)
	{
		// Find the Track with the min Y value
		RailTrack topMostRailTrack = null;
		List<RailTrack> allRailTracks = findAllRailTracksFromPlan(inTrackPlan);
		if (!allRailTracks.isEmpty())
		{
			Double minY = Double.MAX_VALUE;
			for (RailTrack aRailTrack : allRailTracks)
			{
				// The result is discarded; only the offset computed below decides the choice.
				YardUtils.isLineStringLeftToRight((LineString)aRailTrack.getAbnCenterline());
				Geometry trackPolygon = aRailTrack.getAbnPolygon();
				double bottomOffset = YardUtils.calculateRailTrackBottomOffset(inTrackPlan.getAbnPolygon(), trackPolygon,
				                                                               (LineString)aRailTrack.getAbnCenterline());
				// Strict comparison keeps the first track found when two share the smallest
				// offset, so ties depend on query order.
				if (Double.valueOf(bottomOffset) < minY)
				{
					minY = bottomOffset;
					topMostRailTrack = aRailTrack;
				}
			}
		}
		if (topMostRailTrack == null)
			LOGGER.warn("Could not calculate top most RailTrack in TrackPlan " + inTrackPlan.getAbnName() + " There are no RailTracks.");
		return topMostRailTrack;
	}
	
	
	@Nullable
	public static RailTrack findBottomMostRailTrackFromPlan(@NotNull TrackPlan inTrackPlan)
	{

		// Find the Track with the max Y value
		RailTrack bottomMostRailTrack = null;
		List<RailTrack> allRailTracks = findAllRailTracksFromPlan(inTrackPlan);
		if (!allRailTracks.isEmpty())
		{
			// Starting at the most negative double lets any finite offset, including negative
			// ones, replace it on the first pass.
			Double maxY = -Double.MAX_VALUE;
			for (RailTrack aRailTrack : allRailTracks)
			{
				YardUtils.isLineStringLeftToRight((LineString)aRailTrack.getAbnCenterline());
				Geometry trackPolygon = aRailTrack.getAbnPolygon();
				double bottomOffset = YardUtils.calculateRailTrackBottomOffset(inTrackPlan.getAbnPolygon(), trackPolygon,
				                                                               (LineString)aRailTrack.getAbnCenterline());
				// Strict comparison keeps the first track found among equal largest offsets.
				if (Double.valueOf(bottomOffset) > maxY)
				{
					maxY = bottomOffset;
					bottomMostRailTrack = aRailTrack;
				}
			}
		}
		if (bottomMostRailTrack == null)
			LOGGER.warn("Could not calculate bottom most RailTrack in TrackPlan " + inTrackPlan.getAbnName() + " There are no RailTracks.");
		return bottomMostRailTrack;
	}
	

	/**
	 * Finds a RailTrack with the specified name within the Yard identified by the specified Yard Bin Model Gkey.
	 * @param inTrackName The RailTrack name.
	 * @param inYardModelGkey The Gkey of the yard Bin Model identifying the desired Yard.
	 * @return A RailTrack with the specified name or null if no such track exists for the specified YardBinModel.
	 * If there are multiple tracks with the specified name, a warning is logged and the first one is returned.
	 */
	public static RailTrack findRailTrack(String inTrackName, Serializable inYardModelGkey)
	{
		//
		// Use loop in memory instead of using querys
		//
		//
		List<RailTrack> allTracks = new ArrayList<RailTrack>();
		// Tracks whose grandparent is the yard model, so names are matched across all plans of the
		// yard and can repeat between plans.
		List<RailTrack> railTracks = getRailTracksInYard(inYardModelGkey);

		for (RailTrack track : railTracks)
		{
			// Compares the stripped track name, so padding and plan prefix do not affect the
			// match.
			if (track.getTrackName().equals(inTrackName))
			{
				allTracks.add(track);
			}
		}

		if (allTracks.isEmpty())
		{
			return null;
		}
		else
			if (allTracks.size() >  1)
		{
			LOGGER.warn("Multiple Track Plans have same Rail Track name=" + inTrackName);
		}

		// With several matches the result depends on query order.
		return allTracks.get(0);
	}
	
	/**
	 * Finds the 1-based position of a track name among all track names of the yard, sorted in ascending order.
	 * @param inYardModelGkey The Gkey of the yard Bin Model identifying the desired Yard.
	 * @param inChezoneTrackName The track name to look for.
	 * @return The 1-based position of the track name, or the number of track names if it is not found.
	 */
	public static int findRailTrackIndex(Serializable inYardModelGkey, String inChezoneTrackName)
	{

		// load is used, not a lookup, so the gkey is expected to exist.
		YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		// The count stops at the match, giving a 1-based position: names ["A","B","C"] and "B"
		// give 2. An unknown name gives the list size, which equals the last name's position, and
		// an empty yard gives 0.
		int index = 0;
		List<String> railTracks = getAllTrackNamesInAlphanumericAscOrder(yardBinModel);
		for (String track : railTracks)
		{
			index++;
			if (track.equals(inChezoneTrackName))
			{
				break;
			}
		}

		return index;
	}
	
	/**
	 * This method finds a rail position given a trackname and trackspot. This works if trackspot is numeric or alphanumeric.
	 * @param inTrackName the track name
	 * @param inTrackSpot the track spot
	 * @return the matching track spot, or null if none is found
	 */
	public static TrackSpot findRailPosition(String inTrackName, String inTrackSpot)
	{
		TrackSpot theSpot = null;
		List<TrackSpot> allSpots;

		// The thread facility must be set; its active yard decides which tracks are searched.
		Facility currentFacility = ContextHelper.getThreadFacility();
		Yard currentYard = null;

		try
		{
			currentYard = currentFacility.getActiveYard();

		}
		catch (BizViolation inBizViolation)
		{
			LOGGER.warn(inBizViolation);
			// The checked violation becomes an unchecked failure so callers need not declare it.
			throw BizFailure.create(inBizViolation.getMessage());
		}

		RailTrack theTrack = RailTrack.findRailTrack(inTrackName, currentYard.getYrdBinModel().getAbnGkey());
		if (theTrack == null)
		{
			return null;
		}
		else
			if (inTrackSpot == null || inTrackSpot.isEmpty())
		{
			return null;
		}

		// "05" parses as 5 and then matches spot index 5; non-numeric spots are matched by spot
		// name.
		boolean isSlotNumeric = isInteger(inTrackSpot);
		Serializable trackGkey = theTrack.getAbnGkey();
		DomainQuery dq2;
		dq2 = QueryUtils.createDomainQuery("TrackSpot").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, trackGkey));
		if (isSlotNumeric)
		{
			dq2.addDqPredicate(PredicateFactory.eq(YardField.TPS_INDEX_WITHIN_TRACK, Integer.valueOf(inTrackSpot)));
		}
		else
		{
			dq2.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, TrackSpot.computeBinNameFromTrackAndSpotName(theTrack, inTrackSpot)));
		}

		allSpots = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq2);

		if (!allSpots.isEmpty())
		{
			// Only the first spot is returned if several match.
			theSpot = allSpots.get(0);
		}

		return theSpot;
	}

	/**
	 * @param inInput the string to check
	 * @return whether the input parses as an int
	 */
	private static boolean isInteger(String inInput)
	{
		try
		{
			// Also accepts signs, so "-1" counts as numeric; values outside int range count as not
			// numeric.
			Integer.parseInt(inInput);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * @param inBlockGkey Retrieve the tracks adjacent to this block
	 * @return the active tracks adjacent to the block
	 */
	public static List<RailTrack> findAllTracksAdjacentToBlock(Serializable inBlockGkey)
	{
		return findAllTracksAdjacentToBlock(inBlockGkey, true);
	}

	/**
	 * @param inBlockGkey Retrieve the tracks adjacent to this block
	 * @param inIncludeActiveFilter whether to include the active filter
	 * @return the tracks adjacent to the block
	 */
	public static List<RailTrack> findAllTracksAdjacentToBlock(Serializable inBlockGkey, boolean inIncludeActiveFilter)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
				.addDqPredicate(PredicateFactory.eq(YardField.TPT_ADJACENT_BLOCK, inBlockGkey));
		if (inIncludeActiveFilter)
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * @param inYardBinModel the yard bin model to search
	 * @return A sorted list with all track names in alphanumeric ascending order
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getAllTrackNamesInAlphanumericAscOrder(@NotNull YardBinModel inYardBinModel)
	{
		List<String> railTrackNames = new ArrayList<String>();
		BinType trackType = BinType.findBinType("TRACK_TRACK");
		// Includes inactive tracks, unlike the name queries above, since no active filter is
		// applied here.
		List<AbstractBin> tracks = inYardBinModel.findDescendantsOfBinType(trackType);
		for (AbstractBin trackObj : tracks)
		{
			RailTrack track = (RailTrack)HibernateApi.getInstance().downcast(trackObj, RailTrack.class);
			railTrackNames.add(track.getTrackName());
		}
		// Plain String order, so "10" sorts before "9".
		Collections.sort(railTrackNames);
		return railTrackNames;
	}
	
	/**
	 * @param inSpatialBin the bin to resolve
	 * @return the bin as a RailTrack, or null if it is not a rail track
	 */
	@Nullable
	public static RailTrack resolveRailTrack(AbstractBin inSpatialBin)
	{
		RailTrack track = null;
		// The subtype check comes before the downcast so other bin kinds yield null instead of a
		// cast failure.
		if (BIN_SUB_CLASS.equals(inSpatialBin.getAbnSubType()))
		{
			track = (RailTrack)Roastery.getHibernateApi().downcast(inSpatialBin, RailTrack.class);
		}

		return track;
	}
	
	/**
	 * Use this to update the track's display boundary.
	 * @param inBoundary the new display boundary
	 */
	public void updateDisplayBoundary(Geometry inBoundary)
	{
		setTptDisplayBoundary(inBoundary);
	}
	
	@Override
	public long getBinLevel()
	{
		// Always derived from the parent, so a track without a parent cannot report a level.
		return getAbnParentBin().getBinLevel() + 1;
	}

	/**
	 * @return track name.
	 */
	public String getTrackName()
	{
		String trackName = getAbnName();
		return getRailTrackNameString(trackName);
	}

	/**
	 * Strips the plan name and the padding from a track bin name.
	 * @param inTrackName input track name
	 * @return track name
	 */
	public static String getRailTrackNameString(String inTrackName)
	{
		String trackName = inTrackName;
		// Names of 3 chars or fewer are taken as bare track names and returned unchanged.
		if (trackName.length() > 3)
		{
			// Keeps the last 3 chars, then drops leading padding: plan "P1" with track "7" gives
			// "P1__7", which becomes "__7" and then "7".
			trackName = trackName.substring(trackName.length() - 3);
			// Stops at the first non-padding char, so the stored name must not end in 3 padding
			// chars.
			while (trackName.charAt(0) == BIN_NAME_PADDING)
			{
				trackName = trackName.substring(1);
			}
		}
		return trackName;
	}

	/**
	 * @param inYardModelGkey input gkey
	 * @return list of rail tracks
	 */
	@SuppressWarnings("unchecked")
	public static List<RailTrack> getRailTracksInYard(Serializable inYardModelGkey)
	{
		List<RailTrack> railTracks = new ArrayList<RailTrack>();

		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inYardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		railTracks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		return railTracks;
	}
	
	@Override
	public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo)
	{
		super.shallowCopy(inClass, inToTopBinGkey, inTopBinLevel, inObjToCopyTo);

		// When copying rail tracks, copy the parent plan's sub spot name table only if the target plan has none
		RailTrack track = RailTrack.resolveRailTrack((AbstractBin)inObjToCopyTo);
		// The target may be a bin of another kind; the name table step is skipped and not treated
		// as a failure.
		if (track == null)
		{
			LOGGER.error(
					"shallowCopy: Null Rail track returned" + " so aborting copying Bin name table for parent track plan " + inObjToCopyTo);
			return;
		}
		AbstractBin toTrackPlanAbn = track.getAbnParentBin();
		TrackPlan toTrackPlan = (TrackPlan)HibernateApi.getInstance().downcast(toTrackPlanAbn, TrackPlan.class);
		// if there is already a sub spot name table assigned: Keep it.
		if (toTrackPlan.getTppSubSpotNameTable() == null)
		{
			TrackPlan fromTrackPlan = (TrackPlan)HibernateApi.getInstance().downcast(getAbnParentBin(), TrackPlan.class);
			BinNameTable fromBnt = fromTrackPlan.getTppSubSpotNameTable();
			if (fromBnt != null)
			{
				// Uses the copy of the source table made inside the same copy run, so the target
				// plan points into its own copied tree.
				IBinCopyable toBnt = BinCopyableUtils.findBinCopyable(inToTopBinGkey, inTopBinLevel, fromBnt);
				// Set the copied name table on the target plan.
				toTrackPlan.setTppSubSpotNameTable((BinNameTable)toBnt);
			}
		}
	}

	@Override
	@Nullable
	public String computeInternalBinName(BinNameTypeEnum inBinNameType)
	{
		String result = null;
		// Only STANDARD names are derived, and only once a name is set; otherwise null.
		if (BinNameTypeEnum.STANDARD.equals(inBinNameType) && getAbnName() != null)
		{
			TrackPlan trackPlan = TrackPlan.resolveTrackPlan(getAbnParentBin());
			// Rebuilds from the current parent plan name, so a renamed or moved plan gives a new
			// prefix.
			result = RailTrack.computeBinNameFromPlanAndTrackName(trackPlan, getTrackName());
		}
		return result;
	}

	/**
	 * Builds the bin name: the plan name followed by the track name, left-padded to 3 chars.
	 * @param inParentPlan in parent plan
	 * @param inTrackName track name
	 * @return String name
	 */
	public static String computeBinNameFromPlanAndTrackName(TrackPlan inParentPlan, String inTrackName)
	{
		StringBuilder trackName = new StringBuilder();
		// Left-pads to 3 chars: "7" becomes "__7", "AB" becomes "_AB"; names of 3 or more get no
		// padding.
		for (int i = 0; i < 3 - inTrackName.length(); i++)
		{
			trackName.append(BIN_NAME_PADDING);
		}
		trackName.append(inTrackName);

		return (inParentPlan.getAbnName() + trackName);
	}

	public boolean hasNamingScheme()
	{
		return true;
	}

	protected Integer getBinNameMaxLength()
	{
		// Full bin name limit: the plan name plus the 3-char track part.
		return 9;
	}
	
	@Override
	public BizViolation validateChanges(FieldChanges inChanges)
	{
		BizViolation violationChain = super.validateChanges(inChanges);
		// Uniqueness is checked only when the track is or becomes active, so inactive tracks may
		// share names.
		if (BinCopyableUtils.isLifeCycleStateActive(this, inChanges, BinField.ABN_LIFE_CYCLE_STATE))
			violationChain = validateUniqueness(violationChain);

		return violationChain;
	}

	private BizViolation validateUniqueness(BizViolation inViolationChain)
	{
		String trackName = getAbnName();
		BizViolation bv = null;

		TrackPlan trackPlan = TrackPlan.resolveTrackPlan(getAbnParentBin());

		if ((trackName != null) && (trackPlan != null))
		{
			RailTrack track = findRailTrackFromPlanAndName(trackPlan.getAbnGkey(), trackName);
			// Finding itself is not a duplicate; the primary key comparison excludes the track
			// being saved.
			if ((track != null) && !track.getPrimaryKey().equals(getPrimaryKey()))
			{
				bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_WITH_NAME_AND_PLAN, inViolationChain, trackName, trackPlan.getAbnName());
				bv.appendToChain(inViolationChain);
			}
		}

		return (bv != null) ? bv : inViolationChain;
	}
	
	/**
	 * Adds the keys of the objects owned by this track to the list of keys to copy.
	 *
	 * @param inOutKeysToCopy list of keys to copy.
	 * @param inOwnedEntitiesFilter helps in passing all the neccessary copyable objects which are involved for copy.
	 */
	@Override
	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter)
	{
		super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);

	}

	/**
	 * @param inDisplayOrder updates the display order
	 */
	public void updateTptTrackDisplayOrder(Integer inDisplayOrder)
	{
		setTptTrackDisplayOrder(inDisplayOrder);
	}

	/**
	 * Gets the rasCachedTrackLength attribute for this object.
	 * @return double
	 */
	public double getRasCachedTrackLength()
	{
		return _rasCachedTrackLength;
	}

	/**
	 * Setter for the rasCachedTrackLength attribute.
	 * @param inRasCachedTrackLength double
	 */
	public void setRasCachedTrackLength(double inRasCachedTrackLength)
	{
		_rasCachedTrackLength = inRasCachedTrackLength;
	}
  /**
   * Held in memory only and starts at 0 until set.
   */
  private double _rasCachedTrackLength = 0d;

	/**
	 * Subtype marker that resolveRailTrack compares to decide whether a bin is a rail track.
	 */
	public static final String BIN_SUB_CLASS = "TPT";
	private static final char BIN_NAME_PADDING = '_';
	private static final Logger LOGGER = Logger.getLogger(RailTrack.class);

}
