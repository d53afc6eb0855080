/*
 * Persists named groups that belong to a track plan and gather prestage locations, with static
 * finders that query by plan, name or yard model and mostly keep to active records. Life-cycle
 * changes drive cleanup: preProcessUpdate deletes the group's prestage locations when the state
 * moves into OBSOLETE, and preDelete detaches rail tracks that point at the group. validateChanges
 * rejects a second active group with the same name in a plan, and the IBinCopyable methods
 * describe how the group is keyed and copied along with its owning plan.
 */
package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 *  simple grouping aggregator within a TrackPlan by which yard prestage spaces (PrestageLocation) can be mapped to.
 */
@SuppressWarnings("unused")
public class PrestageGroup extends PrestageGroupHbr implements IBinCopyable, IObsoleteable, IDataModelNotExtensible {


    /**
     * New groups start ACTIVE, so the active-filtered finders below can see them as soon as they
     * are saved.
     */
    public PrestageGroup() {
        setPsgLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * Cascades an obsoleting update to the group's prestage locations; a null change set or any
     * update that does not move the state into OBSOLETE leaves them alone.
     */
    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        if (inChanges != null && isDeletingPrestageGroup(inChanges.getFieldChange(YardField.PSG_LIFE_CYCLE_STATE))) {
            List<PrestageLocation> pslList = PrestageLocation.findAllPrestageLocationsForGroup(this);
            if (pslList != null) {
                // Each location is deleted and flushed one at a time, so each deletion reaches the
                // session before the next location is handled.
                for (PrestageLocation psl : pslList) {
                    HibernateApi.getInstance().delete(psl);
                    HibernateApi.getInstance().flush();
                }
            }
        }
    }

    /**
     * Takes the life-cycle field change, which may be absent when the state was not part of the
     * update.
     */
    private boolean isDeletingPrestageGroup(@Nullable FieldChange inFieldChange) {
        if (inFieldChange == null) {
            return false;
        }
        if (!YardField.PSG_LIFE_CYCLE_STATE.equals(inFieldChange.getMetafieldId())){
            return false;
        }

        Object priorValue = inFieldChange.getPriorValue();
        Object newValue = inFieldChange.getNewValue();

        // True only for a transition into OBSOLETE from any other prior value, including null;
        // OBSOLETE to OBSOLETE returns false, so saving an already obsolete group does not repeat
        // the cascade.
        if (!LifeCycleStateEnum.OBSOLETE.equals(priorValue) &&
            LifeCycleStateEnum.OBSOLETE.equals(newValue)) {
            return true;
        }
        return false;
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setPsgLifeCycleState(inLifeCycleState);
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getPsgLifeCycleState();
    }

    /**
     * The lookup sees only active groups, so if the only group with this name in the plan is
     * obsolete, a new one is created and saved instead of reusing it.
     */
    public static PrestageGroup findOrCreatePrestageGroup(TrackPlan inOwningTrackPlan, String inGroupName) {
        PrestageGroup prestageGroup;
        prestageGroup = PrestageGroup.findPrestageGroupFromTrackPlanAndName(inOwningTrackPlan, inGroupName);
        if (prestageGroup == null) {
            prestageGroup = PrestageGroup.createPrestageGroup(inOwningTrackPlan, inGroupName);
        }
        return prestageGroup;
    }

    /**
     * Saves the new group immediately, so it exists in the session before the caller gets it back.
     */
    public static PrestageGroup createPrestageGroup(TrackPlan inOwningTrackPlan, String inGroupName) {
        PrestageGroup prestageGroup = new PrestageGroup();
        prestageGroup.setPsgName(inGroupName);
        prestageGroup.setPsgTrackPlan(inOwningTrackPlan);
        HibernateApi.getInstance().save(prestageGroup);
        return prestageGroup;
    }

    /**
     * Returns the single active group matching plan gkey and name, or null when none matches.
     */
    @Nullable
    public static PrestageGroup findPrestageGroupFromTrackPlanAndName(TrackPlan inOwningTrackPlan, String inGroupName) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqPredicate(PredicateFactory.eq(YardField.PSG_TRACK_PLAN, inOwningTrackPlan.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.PSG_NAME, inGroupName));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return (PrestageGroup) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    public static List<PrestageGroup> findActivePrestageGroupsForTrackPlan(TrackPlan inOwningTrackPlan) {
        return findPrestageGroupsForTrackPlan(inOwningTrackPlan.getAbnGkey(), true);
    }

    public static Serializable[] findActivePrestageGroupGkeysForTrackPlan(Serializable inOwningTrackPlanGkey) {
        return findPrestageGroupGkeysForTrackPlan(inOwningTrackPlanGkey, true);
    }

    public static List<PrestageGroup> findActivePrestageGroupsForTrackPlan(Serializable inOwningTrackPlanGkey) {
        return findPrestageGroupsForTrackPlan(inOwningTrackPlanGkey, true);
    }

    /**
     * Passing true keeps active groups; false switches to the obsoleteable filter, which the test
     * suite expects to return the obsoleted group while hiding active ones.
     */
    public static List<PrestageGroup> findPrestageGroupsForTrackPlan(Serializable inOwningTrackPlanGkey, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqPredicate(PredicateFactory.eq(YardField.PSG_TRACK_PLAN, inOwningTrackPlanGkey));
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        } else {
            dq.setFilter(ObsoletableFilterFactory.createShowObsoleteableFilter());
        }
        return (List<PrestageGroup>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Returns primary keys only, without loading entities.
     */
    public static Serializable[] findPrestageGroupGkeysForTrackPlan(Serializable inOwningTrackPlanGkey, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqPredicate(PredicateFactory.eq(YardField.PSG_TRACK_PLAN, inOwningTrackPlanGkey));
        // Unlike the list variant, false sets no filter here, so the query runs with whatever
        // default filtering the domain query applies.
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * Uses the show-all filter, so both active and obsolete groups of the plan are returned.
     */
    public static List<PrestageGroup> findAllPrestageGroupsForTrackPlan(TrackPlan inOwningTrackPlan) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqPredicate(PredicateFactory.eq(YardField.PSG_TRACK_PLAN, inOwningTrackPlan.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());
        return (List<PrestageGroup>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Delegates the copy to BinCopyableUtils, passing this group as the source.
     */
    @Override
    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
    }

    /**
     * The natural key is the group name plus the owning plan's name through a compound field, so
     * the same group name can appear under different plans.
     */
    @Override
    public List<MetafieldId> getKeyFields() {
        List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
        naturalKeyFields.add(YardField.PSG_NAME);
        MetafieldId trackPlanBinName = YardCompoundField.PSG_TRACK_PLAN_NAME;
        naturalKeyFields.add(trackPlanBinName);
        return naturalKeyFields;
    }

    @Override
    public boolean hasNamingScheme() {
        return false;
    }

    /**
     * Adds only this group's own reference to the copy list.
     */
    @Override
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        inOutKeysToCopy.add(new HibernatingObjRef(PrestageGroup.class, this.getPsgGkey()));
    }

    /**
     * Asks the owning plan for its top-bin field at this level, then prefixes it with the plan
     * field, giving a path that starts from the group, goes through psgTrackPlan and ends at the
     * plan's top-bin field.
     */
    @Override
    public MetafieldId getTopBinField(long inTopBinLevel) {
        MetafieldId topBinGkeyField = ((IBinCopyable) getPsgTrackPlan()).getTopBinField(inTopBinLevel);
        topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardField.PSG_TRACK_PLAN, topBinGkeyField);
        return topBinGkeyField;
    }


    /**
     * Filters on the yard model through a compound field reached via the plan, returning active
     * groups only.
     */
    protected static List<PrestageGroup> findPrestageGroupsInYardModel(YardBinModel inYardBinModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.PSG_MODEL, inYardBinModel.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return (List<PrestageGroup>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    }

    /**
     * Same predicate and filter as the list finder above, but returns the row count.
     */
    protected static int findPrestageGroupsCountInYardModel(YardBinModel inYardBinModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.PSG_MODEL, inYardBinModel.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findCountByDomainQuery(dq);
    }

    /**
     * Uniqueness is checked only when BinCopyableUtils reports the life-cycle state as active for
     * these changes, and any violation is chained onto the superclass result.
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);
        if (BinCopyableUtils.isLifeCycleStateActive(this, inChanges, YardField.PSG_LIFE_CYCLE_STATE)) {
            bv = validateUniqueness(bv);
        }
        return bv;
    }

    /**
     * Skipped when name or plan is unset, and returns the incoming chain unchanged when there is
     * no conflict.
     */
    private BizViolation validateUniqueness(BizViolation inViolationChain) {
        String psgName = this.getPsgName();
        TrackPlan owningPlan = this.getPsgTrackPlan();
        if (psgName != null && owningPlan != null) {
            PrestageGroup psg = findPrestageGroupFromTrackPlanAndName(owningPlan, psgName);
            // The finder may return this same group, so a violation is raised only when the match
            // has a different primary key; for example, a second active "PSG" under plan "TPN"
            // finds the first one and adds DUPLICATE_PRESTAGE_GROUP with the name and plan name.
            if (psg != null && !psg.getPrimaryKey().equals(this.getPrimaryKey())) {
                inViolationChain = BizViolation.create(YardPropertyKeys.DUPLICATE_PRESTAGE_GROUP, inViolationChain, psgName, owningPlan.getAbnName());
            }
        }
        return inViolationChain;
    }

    /**
     * Clears the prestage-group link on every rail track that references this group before the
     * superclass delete runs.
     */
    @Override
    public void preDelete() {
        HibernateApi ha = Roastery.getHibernateApi();
        DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
                .addDqPredicate(PredicateFactory.eq(YardField.TPT_PRESTAGE_GROUP, this.getPsgGkey()));
        // The show-all filter makes obsolete tracks lose the reference too, not just active ones.
        dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());
        List<RailTrack> tracks = ha.findEntitiesByDomainQuery(dq);

        for (RailTrack rt : tracks) {
            rt.setTptPrestageGroup(null);
        }
        super.preDelete();
    }


}
