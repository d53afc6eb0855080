/*
 * Models a berth as a level-2 bin whose parent is a yard bin model, with static lookups by parent
 * and name, by sequence, by owning yards and by pairing. Creation goes through findOrCreateBerth,
 * which makes sure the stowage context and berth type exist, then saves the berth and generates
 * its ancestors. The copy and delete hooks gather the keys of the berth's markers and of its yard
 * bin path at index 0. Pairing is a reference held by one berth to another: deleting a berth
 * clears it on every berth pointing here, and copying repoints the partner at the copy. Name
 * uniqueness within the parent is checked only while the lifecycle state is active.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class Berth extends BerthHbr {

    public static final long BIN_LEVEL_BERTH = 2;

    public static final String BIN_CONTEXT = "STOWAGE_VESSELS";

    public static final String BIN_TYPE_ID_BERTH = "BERTH_BERTH";

    public Berth()
    {
        super();
        // Every berth built here starts in mode NONE rather than with a null mode.
        setBthDynamicTrafficMode(DynamicTrafficModeEnum.NONE);
    }

    /**
     * A berth only counts as existing if it is active, so when the only berth with this name is
     * inactive, a second berth with the same name and parent is created.
     */
    public static Berth findOrCreateBerth(YardBinModel inYardBinModel, String inBerthCode) {
        Berth berth = findBerthFromModelAndCode(inYardBinModel, inBerthCode);
        if (berth == null) {
            berth = createBerth(inYardBinModel, inBerthCode);
        }
        return berth;
    }

    /**
     * Context and type are found by their IDs before anything is created, so repeated calls reuse
     * a single context and type instead of adding duplicates.
     */
    static Berth createBerth(YardBinModel inYardBinModel, String inBerthCode) {
        // add context bin, if necessary
        BinContext binContext = BinContext.findOrCreateBinContext(BIN_CONTEXT, true, BIN_CONTEXT, true);
        // add an active type for berth
        BinType binType = BinType.findOrCreateBinType(BIN_TYPE_ID_BERTH, true, BIN_TYPE_ID_BERTH, BIN_LEVEL_BERTH, binContext, false);

        // flush pending changes before the new berth is saved
        HibernateApi.getInstance().flush();

        Berth berth = new Berth();
        berth.updateName(inBerthCode);
        berth.setParentBin(inYardBinModel);
        berth.setAbnBinType(binType);

        // The berth is saved first and only then has its ancestor records generated, after the
        // parent link has been set.
        HibernateApi.getInstance().save(berth);
        berth.generateBinAncestors();

        return berth;
    }

    /**
     * A null bin gives null; any other bin is downcast through the Hibernate API rather than by a
     * plain Java cast.
     */
    public static Berth downcast(AbstractBin inBin) {
            return inBin != null ? (Berth)Roastery.getHibernateApi().downcast(inBin, Berth.class) : null;
    }

    /**
     * Matches on parent gkey and exact name, active berths only; a unique result is expected,
     * which validateUniqueness helps keep true for active berths.
     */
    @Nullable
    public static Berth findBerthFromModelAndCode(YardBinModel inYardBinModel, String inBerthCode) {
        DomainQuery dq = QueryUtils.createDomainQuery("Berth")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardBinModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inBerthCode));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return (Berth) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Sorting is left to the query, so berths without a sequence fall wherever the database places
     * nulls, unlike SequenceComparator, which puts them last.
     */
    public static List<Berth> findBerthsInYardModelOrderBySequence(YardBinModel inYardBinModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("Berth")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardBinModel.getAbnGkey()))
                .addDqOrdering(Ordering.asc(YardField.BTH1_D_SEQUENCE));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }
    //Method to find all active berths in the yards owned by current server.
	public static List<Berth> findAllActiveBerthsInOwningYards(List<Serializable> inAllYardGkeys)
	{
		// The query matches on owning yard; the loop then keeps only berths whose parent is that
		// yard's own bin model. For example, if a yard has models M1 (its bin model) and M2, a
		// berth under M2 is dropped. Each parent must downcast to a YardBinModel that has an
		// owning yard.
		DomainQuery dq = QueryUtils.createDomainQuery("Berth")
				.addDqPredicate(PredicateFactory.in(YardCompoundField.BTH_OWNING_YARD, inAllYardGkeys));

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		List<Berth> allOwnedBerths = (List<Berth>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		List<Berth> allActiveBerths = new ArrayList<Berth>();
		//Filter only Berths parented by their yards which belong to current server.
		for (Berth berth : allOwnedBerths)
		{
			YardBinModel ybm = (YardBinModel)HibernateApi.getInstance().downcast(berth.getAbnParentBin(),YardBinModel.class);
			if (berth.getAbnParentBin().equals(ybm.getYrdmdlOwningYard().getYrdBinModel()))
				allActiveBerths.add(berth);
		}
		return allActiveBerths;
	}
	/**
	 * Inactive berths are left out by default.
	 */
	public static List<Berth> findAllPairedBerths(Serializable inBerthGkey)
	{
		return findAllPairedBerths(inBerthGkey, true);

	}
	/**
	 * Returns the berths whose paired-berth reference points at inBerthGkey, not the berth that
	 * inBerthGkey itself points at.
	 */
	public static List<Berth> findAllPairedBerths(Serializable inBerthGkey, boolean inIncludeActiveFilter)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("Berth")
				.addDqPredicate(PredicateFactory.eq(YardField.BTH_PAIRED_BERTH, inBerthGkey));
		if(inIncludeActiveFilter)
		{
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

    /**
     * Matches the level given to the berth type in createBerth.
     */
    @Override
    public long getBinLevel() {
        return BIN_LEVEL_BERTH;
    }

    // ------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------

	public void updateFacingDirectionDeg(double inFacingDirectionDeg)
	{
		this.setBthFacingDirectionDeg(inFacingDirectionDeg);
	}
    
	/**
	 * One gkey uses an eq predicate and several use in; the array needs at least one element,
	 * because index 0 is read when it is not longer than one.
	 */
	public static QueryResult findAllBerthMarkersFromBerth(Serializable[] inBerthGkeys, MetafieldIdList inRequiredFields){
    	
    	DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker").addDqFields(inRequiredFields);

		if(inBerthGkeys.length > 1){
			dq.addDqPredicate(PredicateFactory.in(YardField.BHM_OWNING_BERTH, inBerthGkeys));
        }else{
        	dq.addDqPredicate(PredicateFactory.eq(YardField.BHM_OWNING_BERTH, inBerthGkeys[0]));
        }
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    	dq.setFullLeftOuterJoin(true);
    	
		return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
    }

	/**
	 * The superclass keys come first, then each berth marker together with its own owned keys,
	 * then the path at index 0. Each of the two is added only when the filter asks for its simple
	 * class name. createShallow builds an object from its gkey alone, just so its own hook can be
	 * called.
	 */
	@Override
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter)
    {
        super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);

        if(inOwnedEntitiesFilter.isRequired(BerthMarker.class.getSimpleName())) {
            // copy dependent berth markers
            Serializable[] berthMarkers = BerthMarker.findAllBerthMarkerGkeysInOwningBerth(getAbnGkey());
            for (Serializable berthMarkerGkey : berthMarkers) {
                BerthMarker berthMarker = (BerthMarker) createShallow(BerthMarker.class, berthMarkerGkey);
                berthMarker.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
            }
        }

        if(inOwnedEntitiesFilter.isRequired(YardBinPath.class.getSimpleName())) {
            // copy dependent yard bin path
            Serializable ybpGkey = YardBinPath.findYardBinPathGkey(this, 0);
            if (ybpGkey != null) {
                YardBinPath ybp = (YardBinPath)createShallow(YardBinPath.class, ybpGkey);
                ybp.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
            }
        }
    }

    /**
     * Uses the active filter, so only active dependents are listed.
     */
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors)
    {
        addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, true);
    }

    /**
     * The path and marker keys go into the list before the superclass adds its keys, so they come
     * earlier in delete order.
     */
    @Override
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete,
                                                      boolean inExcludeBinAncestors,
                                                      boolean inIncludeActiveFilter)
    {
        Serializable ybpGkey = YardBinPath.findYardBinPathGkey(this, 0, inIncludeActiveFilter);
        if (ybpGkey != null) {
            inOutKeysToDelete.add(new HibernatingObjRef(YardBinPath.class, ybpGkey));
        }

        Serializable[] berthMarkerGkeys = BerthMarker.findAllBerthMarkerGkeysInOwningBerth(getAbnGkey(), inIncludeActiveFilter);
        for (Serializable berthMarkerGkey : berthMarkerGkeys) {
            inOutKeysToDelete.add(new HibernatingObjRef(BerthMarker.class, berthMarkerGkey));
        }

        super.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void preProcessDelete(FieldChanges inOutMoreChanges)
    {
        super.preProcessDelete(inOutMoreChanges);

        //everything is in the addOwnedObjectKeysToListInDeleteOrder()
    }

    @Override
    public void clearFKRefsBeforeDelete() {
    	// We need to delete the pairing on all the other berths, including inactive ones.
    	List<Berth> pairedBerths = Berth.findAllPairedBerths(getPrimaryKey(), false);
    	for (Berth berth : pairedBerths) {
           	berth.setBthPairedBerth(null);
    	}
    	// After pairings are cleared, the argoVesselManager bean is asked to clear references to
    	// this berth's key, and only then does the superclass clear its own.
    	ArgoVesselManager avm = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
    	avm.clearBerthReference(getPrimaryKey());
    	super.clearFKRefsBeforeDelete();
    }

    @Override
    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        // The superclass copy runs first, and this is what gives the copy its pairing reference.
        super.shallowCopy(inClass, inToTopBinGkey, inTopBinLevel, inObjToCopyTo);
    	// handle berth pairing
    	Berth toBerth = (Berth)HibernateApi.getInstance().downcast((HibernatingEntity)inObjToCopyTo, Berth.class);
    	// toberth.bthpairedberth is copied as pointing to the original berth. set it instead to the copied berth
    	Berth pairedBerth = toBerth.getBthPairedBerth();
    	// Example: A is paired to B and copied to A'. A' now holds B, and B is set to point at A',
    	// so B stops pointing at A.
    	if (pairedBerth != null) {
    		pairedBerth.setBthPairedBerth(toBerth);		// set the new berth instead of the old
    	}

    }

    // ------------------------------------------------------------------
    // AbstractHibernatingEntity overrides
    // ------------------------------------------------------------------
    	
	@Override
	public BizViolation validateChanges(FieldChanges inChanges)
	{
		// Uniqueness is checked only when the berth is, or is being made, active, so inactive
		// berths may share names.
		BizViolation violationChain = super.validateChanges(inChanges);

		if(BinCopyableUtils.isLifeCycleStateActive(this, inChanges, BinField.ABN_LIFE_CYCLE_STATE))
		{
			violationChain = validateUniqueness(violationChain);
		}

		return violationChain;
	}

	// Berth names must be unique within the parent yard model.
	private BizViolation validateUniqueness(BizViolation inViolationChain)
	{
		// Does nothing if either the name or the parent is null. A match with the same primary key
		// is this berth itself, so saving an existing berth without renaming it raises no
		// violation.
		String berthName = getAbnName();
        AbstractBin parentBin = getAbnParentBin();

		if (berthName != null && parentBin != null) {
            YardBinModel ydm = (YardBinModel)HibernateApi.getInstance().downcast(parentBin, YardBinModel.class);
			Berth berth = findBerthFromModelAndCode(ydm, berthName);
			if(berth != null && !(berth.getPrimaryKey().equals(this.getPrimaryKey())))
			{
				// The new violation is chained in front of any violations already collected.
				inViolationChain = BizViolation.create(YardPropertyKeys.DUPLICATE_BERTH_WITH_NAME, inViolationChain, berthName);
			}
		}
		return inViolationChain;
	}

    //-----------------------------------------------------------------
    // Comparator for berth sequence order
    //-----------------------------------------------------------------
    public static class SequenceComparator implements Comparator
    {
        /**
         * Berths with a sequence compare by number; a berth with a sequence sorts before one
         * without, and two without compare equal. Example: 3 against 5 gives a negative result, 3
         * against null gives -1, and null against null gives 0.
         */
        @Override
        public int compare(Object inLhs, Object inRhs)
        {
            // Casting fails with ClassCastException if anything other than a Berth is passed in.
            Berth berthLhs = (Berth) inLhs;
            Berth berthRhs = (Berth) inRhs;

            Integer lhsSequence = berthLhs.getBth1DSequence();
            Integer rhsSequence = berthRhs.getBth1DSequence();
            if (lhsSequence != null && rhsSequence != null)
            {
                return lhsSequence.compareTo(rhsSequence);
            }
            else
            {
                if (lhsSequence != null)
                    return -1;
                if (rhsSequence != null)
                    return 1;
                return 0;
            }
        }
    }

}
