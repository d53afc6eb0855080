package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents a Track Plan for a rail yard.
 *
 */
public class TrackPlan extends TrackPlanHbr {

    /**
     * Shared by the static helpers below to report failures that are logged rather than thrown.
     */
    private static final Logger LOGGER = Logger.getLogger(TrackPlan.class);

    /**
     * Bin subtype code that resolveTrackPlan checks before downcasting a generic bin to a
     * TrackPlan.
     */
    public static final String BIN_SUB_CLASS = "TPP";
	/**
	 * Separator placed before the track name when getTrackPlan matches rail track bin names by
	 * suffix.
	 */
	private static final char BIN_NAME_PADDING = '_';

    /**
     * New plans start with spots absolute and left to right, so these flags are never null before
     * the first save.
     */
    public TrackPlan() {
        setTppSpotsAreRelative(false);
        setTppSpotsShowR2L(false);
        setTppSubSpotsR2L(false);
    }

    @Override
	public long getBinLevel() {
		// One level below the parent bin, so a parent must be set before this is called; it throws
		// if the parent is null.
		return this.getAbnParentBin().getBinLevel() + 1L;
	}


	/**
	 * Find the track plan with the given name under the parent bin, creating it if missing.
	 *
	 * @param inParentBin Parent bin.
	 * @param inTrackPlanName Name of the track plan.
	 * @return Track Plan.
	 */
    public static TrackPlan findOrCreateTrackPlan(AbstractBin inParentBin,
                                                  String inTrackPlanName) {
        // A lookup that finds an active plan reuses it, so repeated calls with the same parent and
        // name create only one plan.
        TrackPlan trackPlan = findTrackPlanFromParentBinAndName(inParentBin, inTrackPlanName);
        if (trackPlan == null) {
            trackPlan = createTrackPlan(inParentBin, inTrackPlanName);
        }

        return trackPlan;
	}


    /**
     * Create a track plan.
     *
     * @param inParentBin the parent bin.
     * @return the new track plan.
     */
    static TrackPlan createTrackPlan(AbstractBin inParentBin, String inTrackPlanName) {
        //Check for and create bin context if it doesn't exist.
        BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_RAILCARS", true,
                "STOWAGE_RAILCARS", true);
        // The bin type's level is the parent level plus one, matching getBinLevel, so the type and
        // the plan agree on depth.
        BinType binType = BinType.findOrCreateBinType("TRACK_PLAN", true, "TRACK_PLAN",
                inParentBin.getBinLevel() + 1, binContext, false);

        // Flushes the context and type rows before the plan that refers to them is built and
        // saved.
        HibernateApi.getInstance().flush();

        TrackPlan trackPlan = new TrackPlan();

        trackPlan.updateName(inTrackPlanName);

        // The parent must be set before the level is computed below, because getBinLevel reads it.
        trackPlan.setAbnParentBin(inParentBin);

        trackPlan.setAbnBinType(binType);

        // Stores the derived level, for example 3 under a parent at level 2.
        trackPlan.setAbnBinLevel(trackPlan.getBinLevel());

        // Only saved here; the caller's transaction decides when it is committed.
        HibernateApi.getInstance().save(trackPlan);

        return trackPlan;

    }

    /**
     * Find the TrackPlan for a given bin model and name.
     *
     * @param inParentBin Parent bin.
     * @param inPlanName  The name of the track plan to find.
     * @return TrackPlan
     */
    @Nullable
    public static TrackPlan findTrackPlanFromParentBinAndName(AbstractBin inParentBin, String inPlanName) {
		// Matches on exact name and parent gkey, so plans with the same name under different
		// parents do not clash.
		DomainQuery dq = QueryUtils
            .createDomainQuery("TrackPlan")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inPlanName))
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentBin.getAbnGkey()));

        // Obsolete plans are skipped, so an obsolete plan's name can be reused by a new plan.
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        // Expects at most one active match; validateUniqueness is what keeps names unique among
        // active plans.
        return (TrackPlan) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Find all active TrackPlans for a given bin model.
     *
     * @param inYardBinModel Yard bin model
     *
     * @return List<TrackPlan>
     */
    public static List<TrackPlan> findAllTrackPlansForYardBinModel(YardBinModel inYardBinModel) {
        DomainQuery dq = QueryUtils
                .createDomainQuery("TrackPlan")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardBinModel.getPrimaryKey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }


    /**
     * Get the list of bins owned by this track plan.  Besides what the base Bin class includes, this adds
     * the active prestage groups and the yard bin path of the plan when the filter requires them.
     *
     * @param inOutKeysToCopy    List of hibernating object references.
     * @param inOwnedEntitiesFilter
     */
    @Override
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy,
                                                    IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        // Records a position one past the current list end before the base class appends, so
        // prestage items land just after the first base-class entry. For example, with 2 keys
        // already present, index 3 is used.
        final int insertIndex = inOutKeysToCopy.size() + 1;
        // Must run before addAll, otherwise insertIndex could go past the list size and throw.
        super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);

        if (inOwnedEntitiesFilter.isRequired("PrestageGroup")) {

            List<HibernatingObjRef> prestageItems = new ArrayList<>();

            Serializable[] pgGkeys = PrestageGroup.findActivePrestageGroupGkeysForTrackPlan(getAbnGkey());

            for (Serializable psgGkey : pgGkeys) {
                // A shallow reference is enough because only its gkey is needed to collect the
                // group's owned keys.
                PrestageGroup psg = (PrestageGroup) createShallow(PrestageGroup.class, psgGkey);
                psg.addOwnedObjectKeysToListInCopyOrder(prestageItems, inOwnedEntitiesFilter);
            }

            // Groups go in a block at the fixed index, not at the end, so their order relative to
            // base-class entries stays fixed.
            inOutKeysToCopy.addAll(insertIndex, prestageItems);
        }

        // add YBP to the list
        if (inOwnedEntitiesFilter.isRequired("YardBinPath")) {
            // Only the path at index 0 is copied; it is appended after the base-class and prestage
            // entries.
            Serializable ybpGkey = YardBinPath.findYardBinPathGkey(this, 0);
            if (ybpGkey != null) {
                YardBinPath ybp = (YardBinPath) createShallow(YardBinPath.class, ybpGkey);
                ybp.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
            }
        }
    }

    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete,
                                                      boolean inExcludeBinAncestors) {
        // Defaults to honouring the active filter, so obsolete owned rows are skipped.
        addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, true);
    }

    @Override
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete,
                                                      boolean inExcludeBinAncestors, boolean inIncludeActiveFilter) {

        //Add the YardBinPath of this track plan, this is always at 0 index
        Serializable ybpGkey = YardBinPath.findYardBinPathGkey(this, 0, inIncludeActiveFilter);
        // Added first, before the prestage rows and the plan itself.
        if (ybpGkey != null) {
            inOutKeysToDelete.add(new HibernatingObjRef(YardBinPath.class, ybpGkey));
        }

        // Delete the associated Prestage Groups and their Prestage Locations along with the TrackPlan.

        Serializable[] groupGkeys = PrestageGroup.findPrestageGroupGkeysForTrackPlan(getAbnGkey(),
            inIncludeActiveFilter);

        // For each group its locations are listed before the group, so children are deleted before
        // their parent row.
        for (Serializable groupGkey : groupGkeys) {
            Serializable[] locations = PrestageLocation.findAllPrestageLocationGkeysForGroup(groupGkey,
                inIncludeActiveFilter);

            for (Serializable locationGkey : locations) {
                inOutKeysToDelete.add(new HibernatingObjRef(PrestageLocation.class, locationGkey));
            }
            // Now add prestage group gkey
            inOutKeysToDelete.add(new HibernatingObjRef(PrestageGroup.class, groupGkey));
        }

        // The base-class keys, which include the plan itself, come last, after everything that
        // points to it.
        super.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);
    }


    /**
     * Set the long name of the bin.  This should only be used internally in Track Plan.
     *
     * @param inLongName long name to assign
     */
    protected void updateLongName(String inLongName) {
        setAbnLongName(inLongName);
    }

    /**
     * get bin name max length
     * @return - max length
     */
    protected Integer getBinNameMaxLength() {
        // Upper limit on the plan's bin name length; TrackSpot allows 12 for its longer composed
        // names.
        return 6;
    }

    /**
     * Verify that there is at least one active track in the plan.
     *
     * @return true if active tracks are present, false otherwise.
     */
    public boolean hasActiveRailTracks() {
        DomainQuery dq = QueryUtils
            .createDomainQuery("RailTrack")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, this.getAbnGkey()));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        // Only checks existence, so it does not depend on how many tracks there are.
        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }

    /**
     * There is no point publishing the track plan to XPS if there are rail PSLs, but not rail
     * track. Return true unless this is the case.
     *
     * @return boolean - true if track is valid for XPS export
     */
    public boolean isValidForXps() {
        boolean isValid = true;
        // A plan with no rail prestage locations counts as valid even when it has no tracks.
        if (!PrestageLocation.getRailPrestageLocations(getAbnGkey()).isEmpty()) {
            isValid = hasActiveRailTracks();
        }
        return isValid;
    }

    /**
     * Locate the track plan given a track name and spot.
     *
     * @param inTrackName the track name to look up.
     * @return TrackPlan
     */
    @Nullable
    public static TrackPlan getTrackPlan(String inTrackName, String inTrackSpot) {

        TrackSpot theSpot = null;

        // For example, a track name "T1" gives the pattern "%_T1". In SQL LIKE, "_" also matches
        // any single character.
        String trackPostFixName = BIN_NAME_PADDING + inTrackName;

        DomainQuery dq = QueryUtils
            .createDomainQuery("RailTrack")
            .addDqPredicate(PredicateFactory.like(BinField.ABN_NAME, "%" + trackPostFixName));

        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        // The spot argument is not used; the lookup is by track name only.
        List<RailTrack> allTracks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

        // The first active track whose name really ends with the separator and track name is
        // used; other matches are not checked. A name of 3 or more chars is stored unpadded, right
        // after the plan name.
        RailTrack theTrack = null;
        for (RailTrack aTrack : allTracks) {
            String aTrackName = aTrack.getAbnName();
            if (aTrackName != null && aTrackName.endsWith(inTrackName.length() < 3 ? trackPostFixName : inTrackName)) {
                theTrack = aTrack;
                break;
            }
        }

        if (theTrack == null) {
            return null;
        } else {
            // Assumes the track's parent is a track plan; the downcast is not checked against the
            // subtype.
            TrackPlan trackPlan = (TrackPlan) Roastery.getHibernateApi().downcast(theTrack.getAbnParentBin(), TrackPlan.class);

            return trackPlan;
        }
    }


	/**
	 * This routine resolves a TrackPlan from the given SpatialBin
	 * 
	 * @param inSpatialBin
	 * @return null if it's not a track plan
	 */
	@Nullable
	public static TrackPlan resolveTrackPlan(AbstractBin inSpatialBin) {
		TrackPlan trackPlan = null;
    	// Null input or any other subtype gives null instead of a failed cast.
    	if(inSpatialBin != null && BIN_SUB_CLASS.equals(inSpatialBin.getAbnSubType())) {
    		trackPlan = (TrackPlan) Roastery.getHibernateApi().downcast(inSpatialBin, TrackPlan.class);
    	}
    	return trackPlan;
    }

    /**
     * Hydrate method.  This can be dangerous, use with caution!
     *
     * @param inPrimaryKey primary key to set up the object from.
     * @return hydrated track plan.
     */
    @Nullable
    public static TrackPlan hydrate(@Nullable Serializable inPrimaryKey) {
        // Loads by key without querying first, so a key with no matching row may fail only when
        // the object is first used.
        return (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inPrimaryKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation violationChain = super.validateChanges(inChanges);

        // Uniqueness is enforced only when the plan is, or is becoming, active; obsolete plans may
        // share names.
        if (BinCopyableUtils.isLifeCycleStateActive(this, inChanges, BinField.ABN_LIFE_CYCLE_STATE)) {

            violationChain = validateUniqueness(violationChain);
        }

        return violationChain;
    }

    private BizViolation validateUniqueness(BizViolation inViolationChain) {
        String trackPlanName = getAbnName();
        AbstractBin parentType = getAbnParentBin();
        BizViolation bizViolation = inViolationChain;

        if (trackPlanName != null && parentType != null) {

            TrackPlan tPlan = findTrackPlanFromParentBinAndName(parentType, trackPlanName);

            // Finding this same plan is not a duplicate, so re-saving an unchanged plan passes.
            if (tPlan != null && !tPlan.getPrimaryKey().equals(getPrimaryKey())) {
                bizViolation = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_PLAN_WITH_NAME,
                        bizViolation,
                        trackPlanName);
            }
        }

        return bizViolation;
    }

    /**
     * Update the reference to the sub spot name table for this plan.
     *
     * @param inTppSubSpotNameTable BinNameTable to reference.
     */
    public void updateTppSubSpotNameTable(BinNameTable inTppSubSpotNameTable) {
        setTppSubSpotNameTable(inTppSubSpotNameTable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearFKRefsBeforeDelete() {
        super.clearFKRefsBeforeDelete();

        //Get the subspot name table.  If this plan owns that
        //subspot name table, we have to clear the reference so we can get
        //rid of it.
        BinNameTable trackPlanBinNameTable = getTppSubSpotNameTable();

        if (trackPlanBinNameTable != null) {
            // The name table is only detached when this plan owns it; a shared table is left
            // referenced.
            if (this.equals(trackPlanBinNameTable.getBntOwningBin())) {
                updateTppSubSpotNameTable(null);
            }
        }

        // Change track plan cross refs to null from the tables referencing track plan.

        List<PrestageGroup> prestageGroups = PrestageGroup.findPrestageGroupsForTrackPlan(getAbnGkey(), false);

        // Active groups keep their reference, while obsolete groups are detached so the plan row
        // can be deleted.
        for (PrestageGroup psg : prestageGroups) {
            // Set the TrackPlan to null only for Obsolete prestage groups
            if (Objects.equals(psg.getLifeCycleState(), LifeCycleStateEnum.OBSOLETE)) {
                psg.setPsgTrackPlan(null);
            }
        }
        final List<TransferZoneAssociation> tzas =
                TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(this, false);
        // A single association may refer to this plan in either role, so both fields are checked
        // separately.
        for (final TransferZoneAssociation tza : tzas) {
            if (equals(tza.getTzaStowageBin())) {
                tza.setTzaStowageBin(null);
            }
            if (equals(tza.getTzaTransferZoneBin())) {
                tza.setTzaTransferZoneBin(null);
            }
        }
    }

    /**
     * Predicate forming Method when Yard association is to be done with TrackPlan
     *
     * @param inMetafieldId
     * @param inVerb
     * @param inValue
     *
     * @return
     */
    public static PredicateIntf formYardIsActiveForTrackPlanPredicate(final MetafieldId inMetafieldId,
                                                                                  final PredicateVerbEnum inVerb,
                                                                                  final Object inValue) {
        // Any BizViolation from the facility lookup is logged and handled by the fallback below.
        try {
            final Facility facility = ContextHelper.getThreadFacility();
            if (facility != null) {
                final Yard activeYard = facility.getActiveYard();
                if (activeYard != null && activeYard.getYrdBinModel() != null) {
                    final AbstractBin yrdBinModel = activeYard.getYrdBinModel();
                    if (PredicateVerbEnum.TRUE.equals(inVerb)) {
                        return PredicateFactory.eq(BinField.ABN_PARENT_BIN, yrdBinModel.getAbnGkey());
                    } else {
                        return PredicateFactory.ne(BinField.ABN_PARENT_BIN, yrdBinModel.getAbnGkey());
                    }
                }
            }
        } catch (final BizViolation inBizViolation) {
            LOGGER.error(inBizViolation.getMessage());
        }
        // With no active yard model, the predicate compares the parent with null: TRUE gives eq
        // null, otherwise ne null.
        if (PredicateVerbEnum.TRUE.equals(inVerb)) {
            return PredicateFactory.eq(BinField.ABN_PARENT_BIN, null);
        } else {
            return PredicateFactory.ne(BinField.ABN_PARENT_BIN, null);
        }

    }

    /**
     * Indicates whether this TrackPlan represents a curved track.
     *
     * @return Returns true if this is a curved track. Returns false otherwise.
     */
    public boolean isCurved() {
        // The plan is curved if its bin polygon has more than 5 coordinates, or if any
        // child RailTrack centerline has more than 2 coordinates.

        if (this.getAbnPolygon().getCoordinates().length > 5) {
            // A plain rectangle polygon has 5 coordinates (4 corners plus the closing point), so
            // more than 5 means a non-rectangular shape.
            return true;
        } else {
            List<RailTrack> allChildRailTracks = RailTrack.findAllRailTracksFromPlan(this);

            for (RailTrack aTrack : allChildRailTracks) {
                // A straight centerline has exactly two end points, so any extra point marks the
                // track as curved.
                if (aTrack.getAbnCenterline().getCoordinates().length > 2) {
                    return true;
                }
            }
        }

        // Reached when the outline is a rectangle and no track has a bent centerline, including a
        // plan with no tracks.
        return false;
    }
}
