package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardField;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents a Track Spot for a rail yard.
 *
 */
public class TrackSpot extends TrackSpotHbr {

    /**
     * Bin subtype code that resolveTrackSpot checks before downcasting.
     */
    public static final String BIN_SUB_CLASS = "TPS";

	private static final Logger LOGGER = Logger.getLogger(TrackSpot.class);

	/**
	 * Fills short spot names on the left up to three characters, so they must never begin with
	 * this character.
	 */
	private static final char BIN_NAME_PADDING = '_';


	/**
	 * Find the track spot with the given name on the parent track, creating it if missing.
	 * 
	 * @param inParentTrack Parent track of the spot.
	 * @param inSpotName actual spot name to display.
	 * @return Track Spot.
	 */
	public static TrackSpot findOrCreateTrackSpot(RailTrack inParentTrack,
                                                  String inSpotName) {
		// The lookup composes the full bin name itself, so the caller passes only the display spot
		// name.
		TrackSpot trackSpot = findTrackSpotFromPlanAndName(inParentTrack, inSpotName);
        if (trackSpot == null) {
            String trackSpotBinName = computeBinNameFromTrackAndSpotName(inParentTrack, inSpotName);
            trackSpot = createTrackSpot(inParentTrack, trackSpotBinName);
        }
		return trackSpot;
	}


    /**
     * Create a track spot.
     *
     * @param inParentTrack the parent track.
     * @param inTrackSpotBinName spot name to assign for the bin.
     * @return the new rail spot.
     */
    static TrackSpot createTrackSpot(RailTrack inParentTrack, String inTrackSpotBinName) {
        //Check for and create bin context if it doesn't exist.
        BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_RAILCARS", true,
            "STOWAGE_RAILCARS", true);

        BinType binType =
            BinType.findOrCreateBinType("TRACK_SPOT", true, "TRACK_SPOT",
                inParentTrack.getBinLevel()+1, binContext, true);

        TrackSpot trackSpot = new TrackSpot();

        // Name is modified for uniqueness
        trackSpot.updateName(inTrackSpotBinName);

        trackSpot.setAbnParentBin(inParentTrack);

        trackSpot.setAbnBinType(binType);

        // Set after the parent, because getBinLevel reads the parent's level.
        trackSpot.setAbnBinLevel(trackSpot.getBinLevel());

        HibernateApi.getInstance().save(trackSpot);

        return trackSpot;

    }


	/**
	 * Find the TrackSpot for a given parent track and spot name.
	 * 
	 * @param inParentTrack  The parent track of the track spot.
	 * @param inSpotName  The name of the spot to locate.
	 * @return TrackSpot
     */
    @Nullable
	public static TrackSpot findTrackSpotFromPlanAndName(RailTrack inParentTrack, String inSpotName) {
        // For example, track "T1" and spot "5" give the bin name "T1__5".
        String trackSpotBinName = computeBinNameFromTrackAndSpotName(inParentTrack, inSpotName);
		DomainQuery dq = QueryUtils
            .createDomainQuery("TrackSpot")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, trackSpotBinName))
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentTrack.getAbnGkey()));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return (TrackSpot) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

    /**
     * Find all of the spots for a track.
     *
     * @param inTrackGkey Track Gkey to find spots for.
     * @param inOrderByIndex Order by the spot index.
     * @return Ordered list of TrackSpots.
     */
    public static List<TrackSpot> findAllSpotsForTrack(Serializable inTrackGkey, Boolean inOrderByIndex) {
        DomainQuery dq = QueryUtils
            .createDomainQuery("TrackSpot")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackGkey));

        // Unboxed here, so a null inOrderByIndex throws.
        if (inOrderByIndex) {
            dq.addDqOrdering(Ordering.asc(YardField.TPS_INDEX_WITHIN_TRACK));
        }

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

 	/**
	 * This routine resolves a TrackSpot from the given SpatialBin and rail track spot index
	 * (index within RailTrack)
	 * 
	 * @param inRailTrack
     * @param inSpotIndex
	 * @return the first matching spot, or null if none is found
	 */
	public static TrackSpot findRailTrackSpot(AbstractBin inRailTrack, String inSpotIndex) {
        DomainQuery dq = QueryUtils
            .createDomainQuery("TrackSpot")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inRailTrack.getAbnGkey()))
            .addDqPredicate(PredicateFactory.eq(YardField.TPS_INDEX_WITHIN_TRACK, inSpotIndex));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        final List<TrackSpot> allTrackSpots = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        if (allTrackSpots.isEmpty()) {
            return null;
        } else {
            TrackSpot trackSpot = allTrackSpots.get(0);
            // Duplicates are logged, not rejected; the first row returned wins.
            if (allTrackSpots.size() > 1) {
                LOGGER.warn("Multiple Rail Track Spots were found with the same Rail Track Spot Index=" + inSpotIndex);
            }
            return trackSpot;
        }
	}
	
	/**
	 * This routine resolves a TrackSpot from the given SpatialBin
	 * 
	 * @param inSpatialBin
	 * @return null if it's not a track spot
	 */
	@Nullable
	public static TrackSpot resolveTrackSpot(AbstractBin inSpatialBin) {
		TrackSpot spot = null;
    	// No null check here, unlike resolveTrackPlan; a null bin throws.
    	if(BIN_SUB_CLASS.equals(inSpatialBin.getAbnSubType())) {
    		spot = (TrackSpot) Roastery.getHibernateApi().downcast(inSpatialBin, TrackSpot.class);
    	}
    	return spot;
    }

    /**
     * update the spot's display boundary.
     *
     * @param inBoundary
     */
    public void updateDisplayBoundary(Geometry inBoundary) {
        setTpsDisplayBoundary(inBoundary);
    }

    @Override
	public long getBinLevel() {
		return this.getAbnParentBin().getBinLevel() + 1L;
	}

    /**
     * The spot name is the last three characters of the bin name without the leading padding.
     *
     * @return the spot name.
     */
    public String getSpotName() {
        String spotName = getAbnName();
        // Names of three characters or fewer are returned unchanged. For "T1__5", the last three
        // are "__5", which gives "5".
        if (spotName.length() > 3) {
            spotName = spotName.substring(spotName.length()-3);
            // A suffix of all padding would run out of characters and throw here.
            while (spotName.charAt(0) == BIN_NAME_PADDING) {
                spotName = spotName.substring(1);
            }
        }

        return spotName;
    }

    /**
     * @param inBinNameType enum determining which name to compute.
     * @return computed name.
     */
    @Override
    @Nullable
    public String computeInternalBinName(BinNameTypeEnum inBinNameType) {
        String result = null;
        if (BinNameTypeEnum.STANDARD.equals(inBinNameType) && getAbnName() != null) {
            RailTrack railTrack = RailTrack.resolveRailTrack(getAbnParentBin());
            // This rebuilds the name from the current parent track's name, so renaming a track
            // changes the standard names of its spots.
            result = computeBinNameFromTrackAndSpotName(railTrack, getSpotName());
        }

        return result;
    }

    /**
     * TrackSpots do have a naming scheme.  They are composed as follows:
     *  Parent Track Name + spot name left-padded with '_' to three characters
     *
     * @return whether a bin has a name scheme.
     */
    public boolean hasNamingScheme() {
        return true;
    }


    static String computeBinNameFromTrackAndSpotName(RailTrack inParentTrack, String inSpotName) {
        StringBuilder spotName = new StringBuilder();

        // Spot names of three characters or more get no padding; longer names are used as they
        // are.
        for (int i = 0; i < (3 - inSpotName.length()); i++) {
            spotName.append(BIN_NAME_PADDING);
        }
        spotName.append(inSpotName);

        return inParentTrack.getAbnName() + spotName;
    }

    /**
     * get bin name max length
     * @return - max length
     */
    protected Integer getBinNameMaxLength() {
        // Room for a track name plus the three-character spot suffix.
        return 12;
    }

}
