/*
 * Stores one reefer monitor range: a block range, an entry order, and sort settings for row,
 * column and tier plus a sort key, with static finders that query by block or by yard model.
 * findOrCreateReeferMonitorRange looks for an existing range through findReeferMonitorRange and
 * saves a new one only when none is found. Most finders apply the active-only obsoletable filter;
 * the overloads with a boolean flag can leave it off. For bin copying, the entity is identified by
 * block name and entry order rather than a naming scheme, and its top bin field is reached through
 * its block.
 */
package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 *  Subclass of Hibernating entity for ReeferMonitorRange class. To add or edit behavior, modify this class, NOT the ...Hbr class.
 */
@SuppressWarnings("serial")
public class ReeferMonitorRange extends ReeferMonitorRangeHbr
	implements IBinCopyable, IObsoleteable, IDataModelNotExtensible
{
	/**
	 * New ranges start active, ascending on column, row and tier, and sorted by row; block range
	 * and entry order stay null until a caller such as findOrCreateReeferMonitorRange sets them.
	 */
	public ReeferMonitorRange(){
		super();
		setRmrLifeCycleState(LifeCycleStateEnum.ACTIVE);
		setRmrColumnOrder(ReeferMonitorSortOrderEnum.ASCENDING);
		setRmrRowOrder(ReeferMonitorSortOrderEnum.ASCENDING);
		setRmrTierOrder(ReeferMonitorSortOrderEnum.ASCENDING);
		setRmrSortKey(ReeferMonitorSortKeyEnum.ROW);
	}


	/**
	 * Routes the IObsoleteable life-cycle state to the rmr field, so both views always hold the
	 * same value.
	 */
	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setRmrLifeCycleState(inLifeCycleState);
	}

	@Override
	public LifeCycleStateEnum getLifeCycleState() {
	    return getRmrLifeCycleState();
	}

	/**
	 * The lookup key is the block that owns inBlockRange plus the entry order, not the block range
	 * itself, so a match in the same block is returned even if it points at another block range.
	 * Because the lookup sees only active ranges, an inactive range with the same block and order
	 * is not reused and a new one is saved beside it.
	 */
	public static ReeferMonitorRange findOrCreateReeferMonitorRange(BlockRange inBlockRange, short inEntryOrder){
		ReeferMonitorRange reeferMonitorRange = findReeferMonitorRange(
				inBlockRange.getBrBlock(), inEntryOrder);

		if (reeferMonitorRange == null){
			reeferMonitorRange = new ReeferMonitorRange();
            reeferMonitorRange.setRmrBlockRange(inBlockRange);
            // The short argument is widened to the Integer field.
            reeferMonitorRange.setRmrEntryOrder((int)inEntryOrder);
            // Only a newly built range is saved here; a found range is returned as it is.
            HibernateApi.getInstance().save(reeferMonitorRange);
		}
		return reeferMonitorRange;
	}

	/**
	 * Returns null when no active range in the block has this entry order.
	 */
	@Nullable
	public static ReeferMonitorRange findReeferMonitorRange(AbstractBlock inBlock, short inEntryOrder){
        DomainQuery dq = QueryUtils.createDomainQuery("ReeferMonitorRange")
				.addDqPredicate(PredicateFactory.eq(YardCompoundField.RMR_BLOCK, inBlock.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.RMR_ENTRY_ORDER, inEntryOrder));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return  (ReeferMonitorRange) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

    /**
     * Same as the two-argument overload with the active-only filter switched on.
     */
    public static List<ReeferMonitorRange> findReeferMonitorRangesForBlock(AbstractYardBlock inBlock) {
        return findReeferMonitorRangesForBlock(inBlock, true);
    }


    /**
     * Passing false sets no filter on the query, so ranges are matched on block alone whatever
     * their life-cycle state.
     */
    public static List<ReeferMonitorRange> findReeferMonitorRangesForBlock(AbstractYardBlock inBlock, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("ReeferMonitorRange")
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.RMR_BLOCK, inBlock.getAbnGkey()));
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }
    
    
	/**
	 * Same as the two-argument overload with the active-only filter switched on.
	 */
	public static Serializable[] findReeferMonitorRangeGkeysForBlock(AbstractYardBlock inBlock) {
        return findReeferMonitorRangeGkeysForBlock(inBlock, true);
    }
    
    
    /**
     * Returns only primary keys, so callers that need just gkeys avoid loading whole entities.
     */
    public static Serializable[] findReeferMonitorRangeGkeysForBlock(AbstractYardBlock inBlock, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("ReeferMonitorRange")
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.RMR_BLOCK, inBlock.getAbnGkey()));
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }


    /**
     * Matches on the yard model through the RMR_MODEL compound field and always restricts to
     * active ranges.
     */
    public static List<ReeferMonitorRange> findReeferMonitorRangesForModel(YardBinModel inYardModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("ReeferMonitorRange")
                .addDqPredicate(PredicateFactory.eq(YardCompoundField.RMR_MODEL, inYardModel.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }


    /**
	 * Copies this range to the given object under the given top bin.
	 *
	 * @param inClass the class to copy as.
	 * @param inToTopBinGkey the GKey of the new top bin.
	 * @param inTopBinLevel the level of the top bin.
	 * @param inObjToCopyTo the object to copy to.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        // The utility takes this object as the source and the top bin level as its last argument,
        // so the order differs from this method's signature.
        BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
	}


	@Override
	public boolean hasNamingScheme() {
		return false; // not named.  Identified by bin and rmrEntryOrder
	}


	@Override
	public List<MetafieldId> getKeyFields() {
        // The natural key is block name plus entry order, the same pair that
        // findReeferMonitorRange searches on; a new list is built on each call.
        List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
        naturalKeyFields.add(YardCompoundField.RMR_BLOCK_NAME);
        naturalKeyFields.add(YardField.RMR_ENTRY_ORDER);
		return naturalKeyFields;
	}

	/**
	 * Adds a reference to this range to the list of objects to copy.
	 * @param inOutKeysToCopy the list of keys to add to.
	 * @param inOwnedEntitiesFilter the filter for owned entities.
	 */
	@Override
	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        // Adds only this range's own reference; no further objects are added as owned by it.
        inOutKeysToCopy.add(new HibernatingObjRef(ReeferMonitorRange.class, getRmrGkey()));
    }

    /**
     * Returns the top bin field of the block, reached through this range's block.
     * @param inTopBinLevel level of the top bin.
     * @return the MetafieldId.
     */
	@Override
	public MetafieldId getTopBinField(long inTopBinLevel) {
	    // Needs a block range with a block; the top bin field is asked of that block for the given
	    // level.
	    MetafieldId topBinGkeyField = getRmrBlockRange().getBrBlock().getTopBinField(inTopBinLevel);
        // Prefixes the block's field with RMR_BLOCK so the path starts from this range rather than
        // from the block.
        topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardCompoundField.RMR_BLOCK, topBinGkeyField);
        return topBinGkeyField;
	}
}
