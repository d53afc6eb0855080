/*
 * Builds query definitions and runs lookups for what sits in yard and ship bins, and runs
 * maintenance passes that reconcile bin references with slot names on yard units and work
 * instructions. The query builders return unexecuted DomainQuery objects for units, CHEs and work
 * instructions. Several of them chain correlated subqueries or a join, so that a work instruction
 * counts as coming from a bin context either directly or through an earlier move of the same unit
 * visit. The find methods execute such queries through HibernateApi. The sync entry points first
 * load the yard in a short transaction into a YardInfo holder, then gather primary keys in a
 * separate transaction and process them either through SyncBinsInvFacade or in batches, each batch
 * in its own persistence call.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Join;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.SyncBinsInvFacade;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.yard.business.api.YardCompoundField;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class that drives queries for bin inventory (items in bins).
 *
 */
public class YardBinInventoryQueryManager {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private YardBinInventoryQueryManager() {
	}

	/**
	 * Selects only UFV gkeys, with the bin test built by AbstractBin.buildAncestorBinPredicate
	 * rather than a plain in-list; getUfvsInYardStacksDq is the in-list counterpart.
	 */
	public static DomainQuery getUfvsInYardBinsDq(final List<Serializable> inOwningBinGkeys) {
		DomainQuery query = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqPredicate(AbstractBin.buildAncestorBinPredicate(inOwningBinGkeys, UnitField.UFV_POS_BIN));
		return query;
	}
	
	/**
	 * Matches the UFV position bin against the listed gkeys with an in-predicate, so a unit counts
	 * only if its own position bin key is in the list.
	 */
	public static DomainQuery getUfvsInYardStacksDq(final List<Serializable> inOwningBinGkeys) {
		DomainQuery query = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_BIN, inOwningBinGkeys));
		return query;
	}

	/**
	 * Same shape as getUfvsInYardBinsDq but over CHEs, testing each CHE's last bin with the
	 * AbstractBin predicate and returning only CHE gkeys.
	 */
	public static DomainQuery getChesInYardBinsDq(final List<Serializable> inOwningBinGkeys) {
		DomainQuery query = QueryUtils.createDomainQuery("Che")
				.addDqField(ArgoField.CHE_GKEY)
				.addDqPredicate(AbstractBin.buildAncestorBinPredicate(inOwningBinGkeys, ArgoCompoundField.CHE_LAST_BIN));
		return query;
	}

	/**
	 * Find automated CHEs of the given kinds whose last position is one of specified bins.
	 *
	 * @param inStackGKeys the bins
	 * @return query result rows
	 */
	public static QueryResult findAutoChesWithLastPosInBins(List<Serializable> inStackGKeys,
															List<CheKindEnum> inCheKinds,
															MetafieldIdList inFields) {
		// A CHE must meet all three predicates: its kind is in inCheKinds, its automated flag is
		// true, and its last bin is one of inStackGKeys, compared directly with an in-list rather
		// than through the ancestor predicate.
		DomainQuery cheDq = QueryUtils.createDomainQuery("Che")
				.addDqPredicate(PredicateFactory.in(ArgoField.CHE_KIND_ENUM, inCheKinds))
				.addDqPredicate(PredicateFactory.eq(ArgoField.CHE_IS_AUTOMATED, Boolean.TRUE))
				.addDqPredicate(PredicateFactory.in(ArgoCompoundField.CHE_LAST_BIN, inStackGKeys));
		// The caller chooses the returned columns, and rows come back as values rather than
		// entities.
		cheDq.addDqFields(inFields);
		// Applies the show-active filter from ObsoletableFilterFactory to the CHE query before it
		// runs.
		cheDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return HibernateApi.getInstance().findValuesByDomainQuery(cheDq);
	}

	/**
	 * Wraps the single bin's gkey in a one-element list for the ancestor predicate. No fields are
	 * added, so the columns are left to the caller or to the query defaults.
	 */
	public static DomainQuery getUfvsListForYardBinDq(AbstractBin inOwningBin) {
		DomainQuery stackdq = QueryUtils
				.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(AbstractBin.buildAncestorBinPredicate(Arrays.asList(inOwningBin.getAbnGkey()), UnitField.UFV_POS_BIN));
		return stackdq;
	}	
	
	/**
	 * Limits the result to units located on the given carrier visit before the bin test is added,
	 * because the bin predicate alone matches units from every visit sharing that ship bin model.
	 * A null visit only logs a warning and builds the wider query.
	 */
	public static DomainQuery getUfvsListForShipBinDq(AbstractBin inOwningBin, CarrierVisit inCarrierVisit) {
		DomainQuery stackdq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		if(inCarrierVisit != null) {
			stackdq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));
		} else {
			LOGGER.warn("getUfvsListForShipBinDq called with null carrier visit, query result may fetch all UFV from all the carrier visits associated to the same ship bin model");
		}
		stackdq.addDqPredicate(AbstractBin.buildAncestorBinPredicate(Arrays.asList(inOwningBin.getAbnGkey()), UnitField.UFV_POS_BIN));
		
		return stackdq;
	}

	/**
	 * Returns work instructions picking from the bin context, in ascending move-number order. A WI
	 * qualifies if its unit sits in one of the bins and there is no unfinished earlier move of the
	 * same unit visit, or if some earlier WI of that visit is planned to these bins. Example: a
	 * visit has WI 1 planned into bin B and WI 2 after it; WI 2 qualifies through the second
	 * branch even though its unit is not yet in B.
	 */
	public static DomainQuery getWorkInstructionPlannedFromBinsDq(final List<Serializable> inOwningBinGkeys, final boolean inIncludeCompletedMoves) {
		// find WIs planned TO these bins
		DomainQuery toBinsDq = PositionableQueryManager.getWorkInstructionPlannedToBinsDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves);
		// join in the WIs prior to the TO list

		// first we need the prior WI predicates
		toBinsDq.addDqPredicate(PredicateFactory.eqProperty(MovesField.WI_UYV, OuterQueryMetafieldId.valueOf(MovesField.WI_UYV)));
		// Together with the same-visit predicate above, the lower move number and the unequal gkey
		// make each matching subquery row an earlier move of the outer WI's unit visit. The gkey
		// test keeps the outer WI from matching itself.
		toBinsDq.addDqPredicate(PredicateFactory.ltProperty(MovesField.WI_MOVE_NUMBER, OuterQueryMetafieldId.valueOf(MovesField.WI_MOVE_NUMBER)));
		toBinsDq.addDqPredicate(PredicateFactory.ne(MovesField.WI_GKEY, OuterQueryMetafieldId.valueOf(MovesField.WI_GKEY)));

		// domain query to see if there are any prior WIs that have NOT completed (and if so, we will not allow this one to be picked)
		DomainQuery hasPriorWiDq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqPredicate(PredicateFactory.eqProperty(MovesField.WI_UYV, OuterQueryMetafieldId.valueOf(MovesField.WI_UYV)))
				.addDqPredicate(PredicateFactory.ltProperty(MovesField.WI_MOVE_NUMBER, OuterQueryMetafieldId.valueOf(MovesField.WI_MOVE_NUMBER)))
				.addDqPredicate(PredicateFactory.ne(MovesField.WI_GKEY, OuterQueryMetafieldId.valueOf(MovesField.WI_GKEY)));
		// Only unfinished earlier moves block the first branch; an earlier move in PUT_COMPLETE or
		// COMPLETE does not stop the outer WI from qualifying directly.
		hasPriorWiDq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));

		// Both subqueries are built first because they are embedded as exists and not-exists tests
		// inside this query's disjunction.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqField(MovesField.WI_MOVE_NUMBER)
				.addDqPredicate(
						PredicateFactory.disjunction()
						.add(
								// WI is picking from one of the desired bins AND it has no prior WI that is not yet completed
								PredicateFactory.conjunction()
								.add(AbstractBin.buildAncestorBinPredicate(inOwningBinGkeys, UnitField.WI_UFV_POS_BIN))
								.add(PredicateFactory.not(PredicateFactory.subQueryExists(hasPriorWiDq))))
						.add(
								// WI is picking from any(!) bin, but has a prior WI (or already completed WI) that is planned to one of the bins in the picking context
								PredicateFactory.subQueryExists(toBinsDq)))
				.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
		// filter out completed moves if needed
		if(!inIncludeCompletedMoves){
			// With inIncludeCompletedMoves false, outer WIs already in PUT_COMPLETE or COMPLETE
			// are dropped, whichever branch of the disjunction let them in.
			dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		}
		return dq;
	}

	/**
	 * Same two-branch shape as getWorkInstructionPlannedFromBinsDq, but the direct branch matches
	 * the unit's position bin against the stack gkeys with an in-list. Both correlated subqueries
	 * come from the private helpers below, so each call builds fresh subquery objects.
	 */
	public static DomainQuery getWorkInstructionPlannedFromYardStacksDq(final List<Serializable> inOwningBinGkeys, final boolean inIncludeCompletedMoves) {
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqField(MovesField.WI_MOVE_NUMBER)
				.addDqPredicate(
						PredicateFactory.disjunction()
						.add(
								// WI is picking from one of the desired stacks AND it has no prior WI that is not yet completed
								PredicateFactory.conjunction()
								.add(PredicateFactory.in(UnitField.WI_UFV_POS_BIN, inOwningBinGkeys))
								.add(PredicateFactory.not(PredicateFactory.subQueryExists(getPriorWorkInstructionsPlannedDqNoOrder()))))
						.add(
								// WI is picking from any(!) bin, but has a prior WI (or already completed WI) that is planned to one of the bins in the picking context
								PredicateFactory.subQueryExists(getPriorWorkInstructionsPlannedToStacksDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves))))
				.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
		// filter out completed moves if needed
		if(!inIncludeCompletedMoves){
			dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		}
		return dq;
	}

	/**
	 * Keeps WIs whose unit is in one of the stacks and that have neither an unfinished earlier
	 * move nor any earlier move planned to these stacks. This is the first branch of
	 * getWorkInstructionPlannedFromYardStacksDq, minus any WI that its second branch would also
	 * accept.
	 */
	public static DomainQuery getWorkInstructionPlannedFromYardStacksWithoutPriorWis(final List<Serializable> inOwningBinGkeys, final boolean inIncludeCompletedMoves) {
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqField(MovesField.WI_MOVE_NUMBER)
				.addDqPredicate(PredicateFactory.in(UnitField.WI_UFV_POS_BIN, inOwningBinGkeys))
				.addDqPredicate(PredicateFactory.conjunction()
						.add(PredicateFactory.not(PredicateFactory.subQueryExists(getPriorWorkInstructionsPlannedDqNoOrder())))
						.add(PredicateFactory.not(PredicateFactory.subQueryExists(getPriorWorkInstructionsPlannedToStacksDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves)))));
		// filter out completed moves if needed
		if(!inIncludeCompletedMoves){
			dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		}
		// The ordering is added after the optional stage filter, giving the same ascending
		// move-number order as the two-branch variants.
		dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
		return dq;
	}

	/**
	 * Keeps only the second branch: WIs from any bin that have an earlier move of the same visit
	 * planned to one of the stacks. Unlike its siblings, it adds no move-number ordering.
	 */
	public static DomainQuery getWorkInstructionPlannedFromYardStacksWithPriorWis(final List<Serializable> inOwningBinGkeys, final boolean inIncludeCompletedMoves) {
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqField(MovesField.WI_MOVE_NUMBER)
				.addDqPredicate(PredicateFactory.subQueryExists(getPriorWorkInstructionsPlannedToStacksDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves)));
		// filter out completed moves if needed
		if(!inIncludeCompletedMoves){
			dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		}
		return dq;
	}

	/**
	 * Expresses the same condition as getWorkInstructionPlannedFromYardStacksWithPriorWis as an
	 * inner join instead of an exists subquery. A WI at move 5 with two qualifying earlier moves,
	 * say 2 and 3, joins to two rows, so distinct fields collapse them to one row per WI gkey and
	 * move number.
	 */
	public static DomainQuery getWisPlannedFromYardStacksWithPriorWisInnerJoined(final List<Serializable> inOwningBinGkeys, final boolean inIncludeCompletedMoves) {
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqField(MovesField.WI_MOVE_NUMBER)
				.addDqJoin(getPriorWisPlannedToStacksJoin(JoinType.INNER_JOIN, inOwningBinGkeys, inIncludeCompletedMoves))
				.setDqFieldsDistinct(true)		;
		// filter out completed moves if needed
		if(!inIncludeCompletedMoves){
			dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		}
		dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
		return dq;
	}

	@NotNull
	private static Join getPriorWisPlannedToStacksJoin(final JoinType inJoinType, final List<Serializable> inStackGkeys, final boolean inIncludeCompletedMoves) {
		// Joins through MovesCompoundField.WI_UYV_WI_LIST under the alias priorWi. The join
		// predicates require a lower move number than the outer WI, a different gkey and a
		// position bin among inStackGkeys. The join type is a parameter, and this class passes
		// only INNER_JOIN.
		Join priorWiJoin = PredicateFactory.createJoin(inJoinType, MovesCompoundField.WI_UYV_WI_LIST, "priorWi")
				.addJoinPredicate(PredicateFactory.ltProperty(MovesField.WI_MOVE_NUMBER, OuterQueryMetafieldId.valueOf(MovesField.WI_MOVE_NUMBER)))
				.addJoinPredicate(PredicateFactory.ne(MovesField.WI_GKEY, OuterQueryMetafieldId.valueOf(MovesField.WI_GKEY)))
				.addJoinPredicate(PredicateFactory.in(UnitField.WI_POS_BIN, inStackGkeys));
		// With completed moves excluded, an earlier move in PUT_COMPLETE or COMPLETE no longer
		// satisfies the join, so it cannot pull the outer WI into the result.
		if(!inIncludeCompletedMoves){
			priorWiJoin.addJoinPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		}
		return priorWiJoin;
	}

	@NotNull
	private static DomainQuery getPriorWorkInstructionsPlannedToStacksDqNoOrder(final List<Serializable> inStackGkeys, final boolean inIncludeCompletedMoves) {
		// Starts from PositionableQueryManager's WIs planned to the stacks and adds the same three
		// correlation predicates used in getWorkInstructionPlannedFromBinsDq. The result is a
		// correlated subquery for earlier moves of the outer WI's visit planned to these stacks,
		// which callers embed in an exists test.
		DomainQuery dq = PositionableQueryManager.getWorkInstructionsPlannedToStacksDqNoOrder(inStackGkeys, inIncludeCompletedMoves)
				.addDqPredicate(PredicateFactory.eqProperty(MovesField.WI_UYV, OuterQueryMetafieldId.valueOf(MovesField.WI_UYV)));
		dq.addDqPredicate(PredicateFactory.ltProperty(MovesField.WI_MOVE_NUMBER, OuterQueryMetafieldId.valueOf(MovesField.WI_MOVE_NUMBER)));
		dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_GKEY, OuterQueryMetafieldId.valueOf(MovesField.WI_GKEY)));
		return dq;
	}

	@NotNull
	private static DomainQuery getPriorWorkInstructionsPlannedDqNoOrder() {
		// Correlated subquery for earlier moves of the outer WI's visit that are not yet in
		// PUT_COMPLETE or COMPLETE. Unlike the stacks helper it has no bin condition, and it drops
		// completed stages without any flag.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction").addDqPredicate(PredicateFactory.eqProperty(MovesField.WI_UYV, OuterQueryMetafieldId.valueOf(MovesField.WI_UYV)));
		dq.addDqPredicate(PredicateFactory.ltProperty(MovesField.WI_MOVE_NUMBER, OuterQueryMetafieldId.valueOf(MovesField.WI_MOVE_NUMBER)));
		dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_GKEY, OuterQueryMetafieldId.valueOf(MovesField.WI_GKEY)));
		dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
		return dq;
	}
	
	/**
	 * Single-bin overload that wraps the bin gkey in a singleton list.
	 */
	public static Collection<WorkInstruction> findNonBypassedWiUnderwayAndPlannedForBin(AbstractBin inBin) {
		return findNonBypassedWiUnderwayAndPlannedForBin(Collections.singletonList(inBin.getAbnGkey()));
	}
	
	public static Collection<WorkInstruction> findNonBypassedWiUnderwayAndPlannedForBin(List<Serializable> inBinGkeys) {
		// An empty key list returns an empty immutable list without running a query.
		if(inBinGkeys.isEmpty()){return Collections.emptyList();}
		// WIs in any of these three suspend states are removed, so the result holds only WIs that
		// are neither bypassed, system-bypassed nor suspended.
		WiSuspendStateEnum[] suspended = new WiSuspendStateEnum[]{WiSuspendStateEnum.BYPASS, WiSuspendStateEnum.SYSTEM_BYPASS, WiSuspendStateEnum.SUSPEND};

		DomainQuery dqWiPos = findWorkInstructionUnderwayAndPlannedForBinDq(inBinGkeys)
				.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_SUSPEND_STATE, suspended)));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dqWiPos);
	}

	/**
	 * Same search as findNonBypassedWiUnderwayAndPlannedForBin, but suspended and bypassed WIs are
	 * kept.
	 */
	public static Collection<WorkInstruction> findWiUnderwayAndPlannedForBin(List<Serializable> inBinGkeys) {
		if(inBinGkeys.isEmpty()){return Collections.emptyList();}
		DomainQuery dqWiPos = findWorkInstructionUnderwayAndPlannedForBinDq(inBinGkeys);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dqWiPos);
	}

	private static DomainQuery findWorkInstructionUnderwayAndPlannedForBinDq(List<Serializable> inBinGkeys) {
		// The stages that count as underway or planned; COMPLETE, PUT_COMPLETE and every other
		// stage are left out.
		WiMoveStageEnum[] movesUnderway = new WiMoveStageEnum[]{
				WiMoveStageEnum.CARRY_READY,
				WiMoveStageEnum.FETCH_UNDERWAY,
				WiMoveStageEnum.PLANNED,
				WiMoveStageEnum.CARRY_COMPLETE,
				WiMoveStageEnum.CARRY_UNDERWAY,
		};
		// A WI matches if either its own position bin or its unit's current position bin passes
		// the bin test, so it can qualify through either location.
		PredicateIntf wiPosPredicate = AbstractBin.buildAncestorBinPredicate(inBinGkeys, MovesCompoundField.WI_POS_BIN);
		PredicateIntf uyvPosPredicate = AbstractBin.buildAncestorBinPredicate(inBinGkeys, MovesCompoundField.WI_UYV_POS_BIN);
		// The compound field WI_WQ_IS_BLUE must also be true. No ordering is applied.
		return QueryUtils.createDomainQuery("WorkInstruction")
				.addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_STAGE, movesUnderway))
				.addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_IS_BLUE, Boolean.TRUE))				
				.addDqPredicate(PredicateFactory.disjunction().add(wiPosPredicate).add(uyvPosPredicate));

	}

	/**
	 * Private pass-through that returns PositionableQueryManager's query unchanged.
	 */
	private static DomainQuery getWorkInstructionPlannedToBinsDqNoOrder(final List<Serializable> inOwningBinGkeys, final boolean inIncludeCompletedMoves) {
		return PositionableQueryManager.getWorkInstructionPlannedToBinsDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves);
	}

	/**
	 * Delegates wholly to PositionableQueryManager, so the time-frame rules live there; the given
	 * query is handed on and that call's result is returned.
	 */
	public static DomainQuery decorateWiDqForTimeFrame(final DomainQuery inDq, final TimeFrame inTimeFrame){
		return PositionableQueryManager.decorateWiDqForTimeFrame(inDq, inTimeFrame);
	}

	/**
	 * Sums the given metafield across UFVs whose position bin equals this bin's gkey exactly, with
	 * no ancestor test. Returns the first cell of the first row, or null when the result reports
	 * zero rows.
	 */
	@Nullable
	public static Object getUfvAggregateValueForBin(MetafieldId inAggregateMetafield, AbstractBin inBin) {
		DomainQuery stackdq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqAggregateField(AggregateFunctionType.SUM, inAggregateMetafield)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inBin.getAbnGkey()));
		QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(stackdq);
		Object value = null;
		// Guards against reading row 0 of an empty result.
		if (result.getTotalResultCount() > 0) {
			value = result.getValue(0, 0);
		}
		return value;
	}

	/***
	 * Returns the DomainQuery for all UFV's in yard, whose anchor point fall within the geo-fence specified.
	 * Only Containers are returned.
	 *
	 * @param inYard The Yard in question
	 * @param inPolygon Geo-fence specifying area of yard.
	 * @return Domain Query
	 */
	public static DomainQuery getYardUfvsWithAnchorInPolygonDQ(final Yard inYard, final Geometry inPolygon) {
		// The bin context is resolved by name on every call, and its gkey is compared against each
		// unit's position bin context.
		BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
		MetafieldId ufvPosBinContext = YardCompoundField.UFV_POS_BIN_CONTEXT;

		// All three conditions must hold: the unit is positioned in this yard, its anchor lies
		// within inPolygon, and its bin context matches.
		return QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inYard.getYrdGkey()))
				.addDqPredicate(PredicateFactory.geoWithin(UnitField.UFV_POS_ANCHOR, inPolygon))
				//Only units positioned in the container stowage bin context are returned
				.addDqPredicate(PredicateFactory.eq(ufvPosBinContext, binContext.getBcxGkey()));
	}

	public static void synchBinsOnUFVsAndWisWithSlotNames(UserContext inUserContext, Serializable inYardGkey) {
		// Check if parameters are valid.
		if(inUserContext == null || inYardGkey == null ) {
			// A null context or a null yard key makes the call a silent no-op.
			return;
		}

		// The holder is filled inside the callback and read afterwards, because the anonymous
		// class can only capture effectively final locals.
		YardInfo yardInfo = new YardInfo();
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
		persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);
				yardInfo.setupYardInfo(yard);
			}
		});

		// Yards without a bin model are skipped entirely. Otherwise units are synced before WIs,
		// and a batch size of 100 is passed to both passes.
		if(yardInfo.getYardBinModel() != null) {
			final int batchSize = 100;
			syncBinsOnUFVs(inUserContext, inYardGkey, batchSize, yardInfo.getYardName());
			syncWIsOnSlotNames(inUserContext, inYardGkey, batchSize, yardInfo.getYardName());
		}
	}

	private static void syncBinsOnUFVs(@NotNull final UserContext inUserContext,
											 @NotNull final Serializable inYardGkey,
											 int inBatchSize,
											 String inLocationName) {
		// Get the gkeys of ufvs whose bins need to be synced.
		final List<Serializable> keysForUfvsNeedingBin = new ArrayList<>();
		// This first transaction only collects keys: UFVs whose arrival or current position type
		// is YARD and whose current location is this yard. Example: a unit that arrived in a yard
		// but is now at another location fails the location-gkey test.
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
						.addDqPredicate(PredicateFactory.disjunction()
								.add(PredicateFactory.eq(UnitField.UFV_ARRIVE_POS_LOC_TYPE, LocTypeEnum.YARD))
								.add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.YARD)))
						.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inYardGkey));

				Serializable[] ufvGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(ufvDq);
				keysForUfvsNeedingBin.addAll(Arrays.asList(ufvGkeys));
			}
		});

		// A failed lookup is only logged; the method goes on with whatever keys were collected,
		// possibly none.
		if(messageCollector.hasError()) {
			LOGGER.error("syncBinsOnUFVs: yard = '" + inLocationName + "': Encountered error while making database call: " + messageCollector.toString());
		}

		// The yard is loaded again in a second transaction to get the bin model gkey. The
		// collector from this call, not the one from the key lookup, is passed to the facade.
		YardInfo yardInfo = new YardInfo();
		persistenceTemplate = new PersistenceTemplate(inUserContext);
		messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);
				yardInfo.setupYardInfo(yard);
			}
		});

		Serializable binModelGkey = yardInfo.getYardBinModelGkey();
		SyncBinsInvFacade syncBinsInvFacade = new SyncBinsInvFacade();
		// SyncBinsInvFacade performs the update, receiving the keys, the yard identity and the bin
		// model gkey.
		syncBinsInvFacade.doSyncBinsOnUfvs(inUserContext, messageCollector, LocTypeEnum.YARD, inYardGkey, inLocationName, keysForUfvsNeedingBin, binModelGkey);
	}

	private static void syncWIsOnSlotNames(@NotNull final UserContext inUserContext,
										   @NotNull final Serializable inYardGkey,
										   int inBatchSize,
										   String inYardName) {

		// Reverses the order used in syncBinsOnUFVs: yard info is loaded first, then the keys, so
		// the collector passed on is the one from the key lookup.
		YardInfo yardInfo = new YardInfo();
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);
				yardInfo.setupYardInfo(yard);
			}
		});

		// Get the gkeys of Wis whose bins need to be synced.
		final List<Serializable> keysForWisNeedingBin = new ArrayList<>();
		persistenceTemplate = new PersistenceTemplate(inUserContext);
		messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Selects WIs whose position type is YARD and whose location is this yard.
				DomainQuery wiDq = QueryUtils.createDomainQuery("WorkInstruction")
						.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.YARD))
						.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_GKEY, inYardGkey));

				Serializable[] wiGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(wiDq);
				keysForWisNeedingBin.addAll(Arrays.asList(wiGkeys));
			}
		});

		if(messageCollector.hasError()) {
			LOGGER.error("syncWIsOnSlotNames: yard = '" + inYardName + "': Encountered error while making database call: " + messageCollector.toString());
		}

		Serializable binModelGkey = yardInfo.getYardBinModelGkey();
		SyncBinsInvFacade syncBinsInvFacade = new SyncBinsInvFacade();
		syncBinsInvFacade.doSyncWIsOnSlotNames(inUserContext, messageCollector, LocTypeEnum.YARD, inYardGkey, inYardName, keysForWisNeedingBin, binModelGkey);
	}

	/**
	 * System-user pass that writes bin positions into slot names. It returns early on a null yard
	 * key or a null system context, and, unlike synchBinsOnUFVsAndWisWithSlotNames, runs both
	 * passes whether or not the yard has a bin model.
	 */
	public static void synchSlotNamesOnUFVsAndWisWithBins(final Serializable inYardGkey) {
		if(inYardGkey == null) {
			return;
		}

		UserContext userContext = UserContextUtils.getSystemUserContext();

		if(userContext != null) {
			final YardInfo yardInfo = new YardInfo();
			PersistenceTemplate persistenceTemplate = new PersistenceTemplate(userContext);
			persistenceTemplate.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
					yardInfo.setupYardInfo(yard);
				}
			});

			// Units are processed before WIs, 100 keys per transaction.
			final int batchSize = 100;
			syncSlotNamesOnUFVs(userContext, inYardGkey, batchSize, yardInfo.getYardName());
			syncWIsOnBins(userContext, inYardGkey, batchSize, yardInfo.getYardName());
		}
	}

	private static void syncSlotNamesOnUFVs(@NotNull final UserContext inUserContext,
											final @NotNull Serializable inYardGkey,
											final int inBatchSize,
											final String inYardName) {

		// Only units whose current position is in this yard are selected; the arrival position is
		// not part of the selection, though each selected unit's arrival position is synced too.
		final List<Serializable> keysForUfvsNeedingName = new ArrayList<>();
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
						.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.YARD))
						.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inYardGkey));

				Serializable[] ufvGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(ufvDq);
				keysForUfvsNeedingName.addAll(Arrays.asList(ufvGkeys));
			}
		});

		if(messageCollector.hasError()) {
			LOGGER.error("syncSlotNamesOnUFVs: yard = '" + inYardName + "': Encountered error while making database call: " + messageCollector.toString());
		}

		Counter count = new Counter();
		final int total = keysForUfvsNeedingName.size();
		// Each loop pass runs one batch in its own invoke call, so an error lands in that batch's
		// collector, is logged, and the loop moves on.
		while(count._index < total) {
			persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
			messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// The bound is capped at the list size for the last, short batch. For example,
					// with total 250 and batch size 100, the batches are 0–99, 100–199 and
					// 200–249. The index advances by a full batch before the batch runs, even for the
					// short last batch, so a batch that fails is not repeated. The loop ends once it
					// reaches or passes the total.
					final int start = count._index;
					count._index += inBatchSize;
					for(int i = start ; i < Math.min(start + inBatchSize, keysForUfvsNeedingName.size()); i++) {
						// A null from hydrate skips that key.
						UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(keysForUfvsNeedingName.get(i));
						if(ufv != null) {
							LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();
							// Each position is synced in its own try block, so a failure on the
							// last known position still lets the arrival position sync. Both calls
							// pass the unit's basic length.
							try {
								ufvLastKnownPosition.synchronizePosNameWithBin(ufv.getBasicLength());
							} catch (Exception e) {
								LOGGER.warn(ufv.getUfvUnit().getUnitId() + ": " + e);
							}
							LocPosition ufvArrivePosition = ufv.getUfvArrivePosition();
							try {
								ufvArrivePosition.synchronizePosNameWithBin(ufv.getBasicLength());
							} catch (Exception e) {
								LOGGER.warn(ufv.getUfvUnit().getUnitId() + ": " + e);
							}
						}
					}
					// Progress logging with batch size 100: the index after each batch is 100, 200
					// and so on, and index % 1000 <= 100 holds at 100, 1000, 1100, 2000, 2100 and
					// so on. The final batch always logs total out of total.
					if(count._index < total) {
						if(count._index % 1000 <= inBatchSize) {
							LOGGER.warn("syncSlotNamesOnUFVs: yard = '" + inYardName + "': " + count._index + " out of " + total + " completed.");
						}
					} else {
						LOGGER.warn("syncSlotNamesOnUFVs: yard = '" + inYardName + "': " + total + " out of " + total + " completed.");
					}
				}
			});
			// Errors are logged per batch and never stop the loop.
			if(messageCollector.hasError()) {
				LOGGER.error("syncSlotNamesOnUFVs: yard = '" + inYardName + "': Encountered error while trying to do the syncing: " + messageCollector.toString());
			}
		}
	}

	private static void syncWIsOnBins(@NotNull final UserContext inUserContext,
											 final @NotNull Serializable inYardGkey,
											 final int inBatchSize,
											 final String inYardName) {

		// The key lookup uses the passed context, while the batch transactions below use the
		// system user context.
		final List<Serializable> keysForWisNeedingName = new ArrayList<>();
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DomainQuery wiDq = QueryUtils.createDomainQuery("WorkInstruction")
						.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.YARD))
						.addDqPredicate(PredicateFactory.eq(UnitField.WI_POS_LOC_GKEY, inYardGkey));

				Serializable[] wiGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(wiDq);
				keysForWisNeedingName.addAll(Arrays.asList(wiGkeys));
			}
		});

		if(messageCollector.hasError()) {
			LOGGER.error("syncWIsOnBins: yard = '" + inYardName + "': Encountered error while making database call: " + messageCollector.toString());
		}

		Counter count = new Counter();
		final int total = keysForWisNeedingName.size();
		while(count._index < total) {
			persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
			messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// Batches work as in syncSlotNamesOnUFVs: the index advances before the batch
					// runs, and the bound is capped at the list size.
					final int start = count._index;
					count._index += inBatchSize;
					for(int i = start ; i < Math.min(start + inBatchSize, keysForWisNeedingName.size()); i++) {
						// Each WI is loaded by gkey; the null check skips keys for which the load
						// returns null.
						WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, keysForWisNeedingName.get(i));
						if(wi != null) {
							LocPosition position = wi.getWiPosition();
							try {
								// WIs without a unit yard visit are skipped, because the basic
								// length passed to the sync comes from that visit's UFV. Any
								// exception is logged with the WI gkey, and the batch continues.
								UnitYardVisit uyv = wi.getWiUyv();
								if(uyv != null) {
									position.synchronizePosNameWithBin(wi.getWiUyv().getUyvUfv().getBasicLength());
								}
							} catch (Exception e) {
								LOGGER.warn(keysForWisNeedingName.get(i) + ": " + e);
							}
						}
					}
					// Uses the same progress-logging rule as syncSlotNamesOnUFVs.
					if(count._index < total) {
						if(count._index % 1000 <= inBatchSize) {
							LOGGER.warn("syncWIsOnBins: yard = '" + inYardName + "': " + count._index + " out of " + total + " completed.");
						}
					} else {
						LOGGER.warn("syncWIsOnBins: yard = '" + inYardName + "': " + total + " out of " + total + " completed.");
					}
				}
			});
			if(messageCollector.hasError()) {
				LOGGER.error("syncWIsOnBins: yard = '" + inYardName + "': Encountered error while trying to do the syncing: " + messageCollector.toString());
			}
		}
	}

	/**
	 * Mutable index holder: the anonymous callbacks cannot assign to a captured local, so they
	 * advance this field, and the while loop reads it between batches.
	 */
	private static class Counter {
		public int _index = 0;
	}

	/**
	 * Holder filled inside a transaction callback and read after it returns. A null yard leaves
	 * every field at its default: the name "UNKNOWN" and no bin model.
	 */
	private static class YardInfo {
		public void setupYardInfo(Yard inYard) {
			if(inYard != null) {

				String yardName = inYard.getYrdName();
				// A null or empty yard name keeps the "UNKNOWN" default, so log messages always
				// carry a name.
				if(yardName != null && !yardName.isEmpty()) {
					_name = yardName;
				}

				_yardBinModel = inYard.getYrdBinModel();
				// The gkey is read here, inside the transaction, and stays null when the yard has
				// no bin model.
				_yardBinModelGkey = _yardBinModel != null ? _yardBinModel.getAbnGkey() : null;
			}
		}

		public String getYardName(){
			return _name;
		}

		public Serializable getYardBinModelGkey(){
			return _yardBinModelGkey;
		}

		public AbstractBin getYardBinModel(){
			return _yardBinModel;
		}

		/**
		 * Default name used in log messages when the yard has no usable name.
		 */
		private String _name = "UNKNOWN";
		public Serializable _yardBinModelGkey = null;
		public AbstractBin _yardBinModel = null;
	}

	/**
	 * Shared by every static method here, including the callbacks inside the sync passes.
	 */
	private static final Logger LOGGER = Logger.getLogger(YardBinInventoryQueryManager.class);
}
