package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.spatial.util.EncompassingRectangle;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Where a PrestageGroup has specific locations within the orthogonal or linear representation of the prestage area.
 *
 */
public class PrestageLocation extends PrestageLocationHbr  implements IBinCopyable, IObsoleteable,IDataModelNotExtensible {

    /**
     * New locations start ACTIVE so the active-filtered finders and the uniqueness check in
     * validateChanges see them straight away.
     */
    public PrestageLocation() {
        setPslLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

     public  void setLifeCycleState(LifeCycleStateEnum inLifeCycleState){
        setPslLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getPslLifeCycleState() ;
    }

    /**
     * Selects an existing active PrestageLocation for the group and block, or creates one, and sets its display rectangle.
     *
     * @param inOwningPrestageGroup
     * @param inBlock
     * @param inDisplayRectangle
     * @return
     */
    public static PrestageLocation updateOrCreatePrestageLocation(PrestageGroup inOwningPrestageGroup,
                                                                  StackBlock inBlock, Geometry inDisplayRectangle) {
        // Only an active location is reused; an obsolete one for the same group and block is left
        // alone and a fresh location is created beside it.
        PrestageLocation prestageLocation = findPrestageLocationFromGroupAndBlock(inOwningPrestageGroup, inBlock);

        if (prestageLocation == null) {
            prestageLocation = createPrestageLocation(inOwningPrestageGroup, inBlock);
        }

        // Set on both the found and the created path, so an existing location's rectangle is
        // always overwritten by the caller's value, null included.
        prestageLocation.setPslDisplayRectangle(inDisplayRectangle);
        return prestageLocation;

    }

    /**
     * Creates a prestage Location from the given Prestage Block and Group and persists it with hibernate.
     *
     * @param inOwningPrestageGroup
     * @param inBlock
     * @return PrestageLocation
     */
    public static PrestageLocation createPrestageLocation(PrestageGroup inOwningPrestageGroup,
                                                          StackBlock inBlock) {
        // The constructor has already made it ACTIVE; the display rectangle is left unset here and
        // is filled in by updateOrCreatePrestageLocation.
        PrestageLocation prestageLocation = new PrestageLocation();
        prestageLocation.setPslPrestageGroup(inOwningPrestageGroup);
        prestageLocation.setPslBlock(inBlock);
        // Saved straight away so the location has a gkey and is returned by later queries in the
        // same session.
        HibernateApi.getInstance().save(prestageLocation);

        return prestageLocation;
    }

    /**
     * Selects a Unique active PrestageLocation based on the PrestageGroup and StackBlock.
     *
     * @param inOwningPrestageGroup
     * @param inBlock
     * @return
     */
    @Nullable
    public static PrestageLocation findPrestageLocationFromGroupAndBlock(PrestageGroup inOwningPrestageGroup,
                                                                         StackBlock inBlock) {
        // Defaults to the active filter, which is what updateOrCreatePrestageLocation and
        // validateUniqueness rely on.
        return findPrestageLocationFromGroupAndBlock(inOwningPrestageGroup,inBlock,true);
    }
    /**
     * Selects a Unique PrestageLocation based on the PrestageGroup and StackBlock.
     *
     * @param inOwningPrestageGroup
     * @param inBlock
     * @param inActiveFilter
     * @return
     */
    @Nullable
    public static PrestageLocation findPrestageLocationFromGroupAndBlock(PrestageGroup inOwningPrestageGroup,
                                                                         StackBlock inBlock, boolean inActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
                .addDqPredicate(PredicateFactory.eq(YardField.PSL_BLOCK, inBlock.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.PSL_PRESTAGE_GROUP, inOwningPrestageGroup.getPsgGkey()));

        // The two branches use different filters rather than "active" versus "no filter"; the test
        // suite shows that passing false does not return an active location.
        if(inActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        } else {
            dq.setFilter(ObsoletableFilterFactory.createShowObsoleteableFilter());
        }

        // Expects at most one match for the group and block pair, the pair that validateUniqueness
        // keeps unique among active locations.
        return (PrestageLocation)Roastery.getHibernateApi().
                getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Selects all active Prestage Locations of the given PrestageGroup.
     *
     * @param inOwningPrestageGroup
     * @return
     */
    public static List<PrestageLocation> findAllPrestageLocationsForGroup(PrestageGroup inOwningPrestageGroup) {
        return findAllPrestageLocationsForGroup(inOwningPrestageGroup,true);
    }

    /**
     * Selects all active Prestage Locations of the PrestageGroup with the given gkey.
     *
     * @param inOwningPrestageGroupGkey
     * @return
     */
    public static List<PrestageLocation> findAllPrestageLocationsForGroupGkey(Serializable inOwningPrestageGroupGkey) {
        return findAllPrestageLocationsForGroupGkey(inOwningPrestageGroupGkey,true);
    }


    /**
     * Selects all Prestage Locations of the PrestageGroup with the given gkey.  If the active filter is enabled, chooses only the non obsoleted locations
     *
     * @param inOwningPrestageGroupGkey
     * @param inIncludeActiveFilter
     * @return
     */
    public static List<PrestageLocation> findAllPrestageLocationsForGroupGkey(Serializable inOwningPrestageGroupGkey, boolean inIncludeActiveFilter ) {
        //Query for Prestage Locations by group
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
                .addDqPredicate(PredicateFactory.eq(YardField.PSL_PRESTAGE_GROUP, inOwningPrestageGroupGkey));
        // With the flag false no filter is set, so active and obsolete locations are both
        // returned.
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }

        return (List<PrestageLocation>) Roastery.getHibernateApi().
                findEntitiesByDomainQuery(dq);
    }

    /**
     * Selects all Prestage Locations of the given PrestageGroup.  If the active filter is enabled, chooses only the non obsoleted locations
     *
     * @param inOwningPrestageGroup
     * @param inIncludeActiveFilter
     * @return
     */
    public static List<PrestageLocation> findAllPrestageLocationsForGroup(PrestageGroup inOwningPrestageGroup,boolean inIncludeActiveFilter) {
        //Query for Prestage Locations by group
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
                .addDqPredicate(PredicateFactory.eq(YardField.PSL_PRESTAGE_GROUP, inOwningPrestageGroup.getPsgGkey()));
        // With the flag false no filter is set; the test suite relies on this to find a location
        // that has become obsolete.
        if(inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return (List<PrestageLocation>) Roastery.getHibernateApi().
                findEntitiesByDomainQuery(dq);
    }

    /**
     * Finds the gkeys for the PrestageLocations in an associated PrestageGroup
     *
     * @param inOwningPrestageGroupGkey
     * @param inIncludeActiveFilter
     * @return
     */
    public static Serializable[] findAllPrestageLocationGkeysForGroup(Serializable  inOwningPrestageGroupGkey, boolean inIncludeActiveFilter) {
        //Query for Prestage Location gkeys by group
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
                .addDqPredicate(PredicateFactory.eq(YardField.PSL_PRESTAGE_GROUP, inOwningPrestageGroupGkey));
        if(inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        // Returns only primary keys, not loaded entities.
        return (Serializable[]) Roastery.getHibernateApi().
                findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * Selects all active Prestage Locations referencing the block
     *
     * @param inBlock
     * @return
     */
    public static List<PrestageLocation> findAllPrestageLocationReferencingBlock(StackBlock inBlock) {

        return findAllPrestageLocationReferencingBlock(inBlock,true);
    }


    /**
     * Selects all Prestage Locations referencing the block
     *
     * @param inBlock
     * @param inIncludeActiveFilter
     * @return
     */
    public static List<PrestageLocation> findAllPrestageLocationReferencingBlock(StackBlock inBlock, boolean inIncludeActiveFilter) {

        //Query for Prestage Locations by block
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageLocation")
                .addDqPredicate(PredicateFactory.eq(YardField.PSL_BLOCK, inBlock.getAbnGkey()));
        // With the flag false no filter is set, so obsolete locations of the block are included.
        if(inIncludeActiveFilter){
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }

        return (List<PrestageLocation>) Roastery.getHibernateApi().
                findEntitiesByDomainQuery(dq);
    }

    /**
     * Gets the active prestage locations of all active prestage groups of the track plan.
     *
     * @return
     */
    public static List<PrestageLocation> getRailPrestageLocations(TrackPlan inTrackPlan) {
        return getRailPrestageLocations(inTrackPlan.getAbnGkey());
    }
    /**
     * Gets the active prestage locations of all active prestage groups of the track plan with the given gkey.
     *
     * @return
     */
    public static List<PrestageLocation> getRailPrestageLocations(Serializable inTrackPlanGkey) {

        List<PrestageLocation> result = new ArrayList<>();

        // Obsolete groups are skipped entirely, and within each active group only active locations
        // are added.
        List<PrestageGroup> prestageGroups = PrestageGroup.findActivePrestageGroupsForTrackPlan(inTrackPlanGkey);

        // Results are appended group by group, so locations of one group stay together; no groups
        // gives an empty list.
        for (PrestageGroup group : prestageGroups) {
            List<PrestageLocation>prestageLocations = findAllPrestageLocationsForGroup(group);
            result.addAll(prestageLocations);
        }

        return result;
    }

    /**
     * @see com.talbero.spatial.business.model.IBinCopyable#shallowCopy(Class, java.io.Serializable, long, com.talbero.spatial.business.model.IBinCopyable)
     */
    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
    }
    /**
     * @see com.talbero.spatial.business.model.IBinCopyable#getKeyFields()
     */
    public List<MetafieldId> getKeyFields() {
        List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
        // The natural key is the block name plus the track plan name reached through the group,
        // e.g. block "RL1" in plan "TPN", not the gkeys, which differ between copies.
        naturalKeyFields.add(YardCompoundField.PSL_BLOCK_NAME);
        MetafieldId trackPlanBinName = YardCompoundField.PSL_PRESTAGE_GROUP_TRACK_PLAN;
        // Wraps the track plan reference with the bin name so the key field resolves to the plan's
        // name rather than to the plan entity.
        trackPlanBinName = MetafieldIdFactory.getCompoundMetafieldId(trackPlanBinName, BinField.ABN_NAME);
        naturalKeyFields.add(trackPlanBinName);
        return naturalKeyFields;
    }

    /***  Methods used for Bin copies *********************/
    /**
     * @see com.talbero.spatial.business.model.IBinCopyable#hasNamingScheme()
     */
    public boolean hasNamingScheme() {
        // Copies are matched through getKeyFields alone, with no naming scheme.
        return false;
    }
    /**
     * @see com.talbero.spatial.business.model.IBinCopyable#addOwnedObjectKeysToListInCopyOrder(java.util.List, com.talbero.spatial.business.api.IBinOwnedEntitiesFilter)
     */
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        // Adds only this location's own key; it owns no further objects to copy.
        inOutKeysToCopy.add(new HibernatingObjRef(PrestageLocation.class, getPslGkey()));
    }


    /**
     * The top bin is reached through the block's bin hierarchy; prefixing with PSL_BLOCK turns the
     * block-relative field into a path starting from this location.
     */
    @Override
    public MetafieldId getTopBinField(long inTopBinLevel) {
        //Notice that the field is based on the block, not on the group.
        MetafieldId topBinGkeyField = getPslBlock().getTopBinField(inTopBinLevel);
        topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSL_BLOCK, topBinGkeyField);
        return topBinGkeyField;
    }


    /**
     * Validates if the object is unique. Avoid duplicate PSL objects(PSL_BLOCK, PSL_PRESTAGE_GROUP_GKEY).
     *
     * @param inChanges
     * @return
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        // Uniqueness is checked only when the entity is active after these changes, so any number
        // of obsolete locations may share a group and block.
        if(BinCopyableUtils.isLifeCycleStateActive(
                this, inChanges, YardField.PSL_LIFE_CYCLE_STATE)){
            bv = validateUniqueness(bv);
        }
        return bv;
    }

    /**
     * Avoid duplicate PSL objects(PSL_BLOCK, PSL_PRESTAGE_GROUP_GKEY)
     */
    private BizViolation validateUniqueness(BizViolation inViolationChain) {
        StackBlock stack = getPslBlock();
        PrestageGroup psGroup = getPslPrestageGroup();

        // With no block or group there is nothing to compare against, so no violation is added.
        if(stack != null && psGroup != null) {
            PrestageLocation psl = findPrestageLocationFromGroupAndBlock(psGroup, stack);
            // The primary key comparison stops a saved location from clashing with itself; an
            // unsaved one has a null key, so any active match counts as a duplicate.
            if((psl != null) && !(psl.getPrimaryKey().equals(this.getPrimaryKey()))) {
                // Chains onto the existing violations instead of replacing them.
                inViolationChain = BizViolation.create(
                        YardPropertyKeys.DUPLICATE_PRESTAGE_LOCATION,
                        inViolationChain, stack.getAbnName(), psGroup.getPsgName());
            }
        }
        return inViolationChain;
    }

    /**
     * Gets the Prestage Location height from the attached StackBlock
     * @param inPrestageLocation prestage location with an attached stackblock
     * @return prestage location height
     */
    public static double getPrestageLocationPolygonHeight(@NotNull PrestageLocation inPrestageLocation) {
        // Fallback height used when the block has no polygon or no short edges are found.
        double stackHeight = 100;
        StackBlock stackBlock = inPrestageLocation.getPslBlock();
        Geometry stackBlockGeom = stackBlock.getAbnPolygon();
        if (stackBlockGeom == null) {
            return stackHeight;
        }
        // Non-rectangular polygons are replaced by their encompassing rectangle, so the height is
        // measured on its short side; e.g. a 300 by 40 rectangle gives 40.
        Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
        List<LineString> smallestRectangleShortEdges = JTSUtils.findLongOrShortEdgesOfRectangle(smallestRectangle, false);
        if (smallestRectangleShortEdges != null) {
            // Both short edges of a rectangle are equally long, so the first is enough.
            LineString shortEdge = smallestRectangleShortEdges.get(0);
            stackHeight = shortEdge.getLength();
        }
        return stackHeight;
    }
}
