package com.talbero.yard.business.decking;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.CheUnitHandlingTypeEnum;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.api.InventoryServicesUtils;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.movetime.IWiMoveTimePredicateProvider;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServer;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.services.business.IServicesFinder;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.AbstractBinHbr;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransferZoneDeckerUtils {

	public static final String OCCUPANCY = "Occupancy";
	public static final String ARRIVAL = "Arrival";
	public static final String DEPARTURE = "Departure";
	public static final String TRAFFIC = "Traffic";

	private TransferZoneDeckerUtils() {
	}

	/**
	 * Create a list of positionables corresponding the specificied stack
	 * from a master list of positionables
	 * @param inStack
	 * @param inAllPositionables
	 * @param inOutLinesToLog
	 * @return
	 */
	public static List<IPositionable> populatePositionablesForStack(AbstractBin inStack,
																	List<Positionable> inAllPositionables,
																	@NotNull List<String> inOutLinesToLog) {
		return populatePositionablesForStack(inStack, inAllPositionables, inOutLinesToLog, true);
	}

	public static List<QueueJob> populateJobsForStack(AbstractBin inStack,
													  List<QueueJob> inJobs) {
		List<QueueJob> jobs = new ArrayList<>();
		for (QueueJob job : inJobs)
			if (inStack.getPrimaryKey().equals(job.getServerKey()))
				jobs.add(job);

		return jobs;
	}

	/**
	 * Create a list of positionables corresponding the specificied stack
	 * from a master list of positionables
	 *
	 * @param inStack
	 * @param inAllPositionables
	 * @param inOutLinesToLog
	 * @param inDiscardUfvPositionables if any positionable for the same UFV already exists then discard it and keep the WI instead.
	 * @return
	 */
	public static List<IPositionable> populatePositionablesForStack(AbstractBin inStack,
																		   List<Positionable> inAllPositionables,
																		   @NotNull List<String> inOutLinesToLog,
																		   boolean inDiscardUfvPositionables) {
		// The log list is cleared first, so it holds only the lines for this stack after the call.
		inOutLinesToLog.clear();

		List<Positionable> positionablesForStack = new ArrayList<>();
		Map<Serializable, Positionable> mapUsedPos = new HashMap<>();
		inOutLinesToLog.add("Filtering positionables for " + inStack.getAbnName());
		StringBuilder strBld2log = new StringBuilder();
		for (Positionable pos : inAllPositionables) {
			strBld2log.setLength(0);
			//If it's a WI
			if (pos.isWorkInstruction()) {
				String cntrId = getUnitId(pos);
				strBld2log.append("Positionable " + cntrId + " is Work instruction " + pos);
				// A WI is considered only if its UFV has no earlier positionable, or the WI or its
				// UFV is placed in this stack; either bin match lets it through even when the UFV
				// was already seen.
				if (!mapUsedPos.containsKey(pos.getUfvGkey())
						&& !inStack.getAbnGkey().equals(pos.getValueObject().getFieldValue(UnitField.WI_POS_BIN))
						&& !inStack.getAbnGkey().equals(pos.getValueObject().getFieldValue(UnitField.WI_UFV_POS_BIN))) {
					strBld2log.append(" - does not match the stack or already used");
				}
				else {
					strBld2log.append(" - matches the stack");
					// A WI that is not certainly ITV-planned loses to an earlier WI for the same
					// UFV that is ITV-planned or not certainly non-ITV; that earlier WI takes this
					// one's POW and WQ order, and this one is dropped.
					if (!isPositionableCertainlyItvWorkInstruction(pos)) {
						strBld2log.append(" - is not a real ITV WI");
						Positionable otherPos = mapUsedPos.get(pos.getUfvGkey());

						if (otherPos != null
								&& otherPos.isWorkInstruction()) {
							if (isPositionableCertainlyItvWorkInstruction(otherPos)
									|| !isPositionableCertainlyNonItvWorkInstruction(otherPos)
							) {
								String otherCntrId = getUnitId(otherPos);

								inOutLinesToLog.add(strBld2log.toString());
								inOutLinesToLog.add("Other positionable (WorkInstruction) " + otherPos + " : "
										+ otherCntrId + " is ITV or not non-ITV WI. Dropping out.");

								attemptFixPowForWiPositionable(otherPos, pos, inOutLinesToLog);
								continue;
							}
						}
					}

					// A WI whose unit sits in this stack but is being carried out of it still
					// claims the UFV in the map, but is not counted as occupying the stack.
					if (!isBeingMovedFrom(pos, inStack.getAbnGkey())) {
						strBld2log.append(" - Adding positionable to result map");
						positionablesForStack.add(pos);
					}
					else
						strBld2log.append(" - Positionable seems to be moved from TP");

					// We check if we have two positionables for the same UFV
					//Most probably it is the special case decking at rest scenario
					Positionable otherPos = mapUsedPos.get(pos.getUfvGkey());
					// With inDiscardUfvPositionables false, an earlier UFV positionable is kept
					// alongside this WI; only an earlier WI is replaced.
					if (otherPos != null
							&& (inDiscardUfvPositionables
							|| (!inDiscardUfvPositionables && !otherPos.isUfv()))
					) {
						String otherCntrId = getUnitId(otherPos);
						String otherPosnType = otherPos.isWorkInstruction() ? "WorkInstruction" : "UFV";
						inOutLinesToLog.add("Found other positionable for this stack (" + otherPosnType + ") " + otherPos
								+ " : " + otherCntrId + " and removing it, and replacing " + pos + " in favor of it"
						);
						//When we have an ANC case on the same stack, the WI is already moved to the stack.
						//Hence, we have both UFV and WI positionables still in the stack. We need to be careful
						//to make sure we keep the correct tier or else decks will be off.

						//When dropping out the ufv positionable in ANC scenario, we need to take the tier of the
						//WI positionable
						// If the WI is not on the stack, then the NXT case, so we need to take the tier of the ufv. This is the otherPosition.
						if (pos.getPosBinName() != null && otherPos.getPosBinName() != null
								&& !pos.getPosBinName().equals(inStack.getAbnName())
								&& !pos.getPosBinName().equals(inStack.getAbnNameAlt())
								&& (otherPos.getPosBinName().equals(inStack.getAbnName())
								|| otherPos.getPosBinName().equals(inStack.getAbnNameAlt()))
						) {
							inOutLinesToLog.add("Fixing tier for preserved positionable to correspond to the stack");
							inOutLinesToLog.add("pos bin name " + pos.getPosBinName() +
									" other pos bin name " + otherPos.getPosBinName() +
									" stack name " + inStack.getAbnName() + " stack alt name " + inStack.getAbnNameAlt());
							fixTierForPositionable(pos, otherPos, inOutLinesToLog);
						}
						attemptFixPowForWiPositionable(pos, otherPos, inOutLinesToLog);
						// The earlier positionable may already be absent from the list (for
						// example a WI moved from the stack); List.remove then leaves the list
						// unchanged.
						positionablesForStack.remove(otherPos);

					}
					// The latest WI always wins the map slot, so a third positionable for the same
					// UFV is compared against this one.
					mapUsedPos.put(pos.getUfvGkey(), pos);
				}

				inOutLinesToLog.add(strBld2log.toString());
			}
			//If it's just an UFV - this means no WI for this UFV exists yet.
			else {
				String cntrId = getUnitId(pos);
				strBld2log.append("Positionable " + cntrId + " is UFV");
				// A plain UFV counts only if it sits in this stack and no WI or UFV for the same
				// UFV came earlier; list order therefore decides which wins.
				if (inStack.getAbnGkey().equals(pos.getValueObject().getFieldValue(UnitField.UFV_POS_BIN))
						&& !mapUsedPos.containsKey(pos.getUfvGkey())) {
					strBld2log.append(" - Matches the stack and is added to result map");
					positionablesForStack.add(pos);
					mapUsedPos.put(pos.getUfvGkey(), pos);
				}
				else
					strBld2log.append(" - does not match the stack or already used");

				inOutLinesToLog.add(strBld2log.toString());
			}
		}

		List<IPositionable> result = new ArrayList<>();
		for (Positionable pos : positionablesForStack) {
			// Entries whose bin name differs from the stack are wrapped with the stack name as
			// position, so downstream deck logic sees them as in this stack without loading full
			// entities.
			if (pos.getValueObject() == null || inStack.getAbnName().equals(pos.getPosBinName())
					|| inStack.getAbnNameAlt().equals(pos.getPosBinName())) {

				result.add(pos);

			} else {
				//Trying to speed up that scenario, where we potentially update hundreds of WIs. We are creating a shell
				//positionable that contains a value object, with all fields from the entity that could be needed for deck logging
				//instead of creating a whole ValueObject on every entity
				result.add(new SavedValuePositionable(pos.getType(), pos.getKey(), inStack.getAbnName(), pos.getValueObject()));
			}
		}

		return result;
	}

	private static void fixTierForPositionable(Positionable inPositionableToFix,
											   Positionable inFromPositionable,
											   @NotNull List<String> inOutLinesToLog) {
		//Attempt fixing the new positionable tier from the other one as much as possible
		Long tier = inFromPositionable.isUfv() ?
				inFromPositionable.getValueObject().getFieldLong(UnitField.UFV_POS_TIER) :
				inFromPositionable.getValueObject().getFieldLong(MovesCompoundField.WI_POS_TIER);
		if (tier != null) {
			// A tier of 0 is stored as 1 on the fixed positionable; a null tier leaves the target
			// untouched.
			if (tier == 0) {
				inOutLinesToLog.add("fixTierForPositionable: tier == 0. changing to 1");
				tier = 1L;
			}
			if (inPositionableToFix.isUfv())
				inPositionableToFix.getValueObject().setFieldValue(UnitField.UFV_POS_TIER, tier);
			else
				inPositionableToFix.getValueObject().setFieldValue(
						MovesCompoundField.WI_POS_TIER, tier);
		}
	}

	/**
	 *
	 * @param inPositionableToFix Sets POW and WQ_ORDER to this positionable. Must be WI
	 * @param inFromPositionable Get pow and wq order from this positionable
	 */
	private static void attemptFixPowForWiPositionable(Positionable inPositionableToFix,
													   Positionable inFromPositionable,
													   @NotNull List<String> inOutLinesToLog) {
		//To be applied only for two WI positionables
		//Attempt fixing the new positionable WQ and POW from the other one as much as possible.
		if (!inFromPositionable.isWorkInstruction()
				|| !inPositionableToFix.isWorkInstruction())
			return;
		Long fromPowKey = inFromPositionable.getValueObject().getFieldLong(
				MovesCompoundField.WI_WQ_SHIFT_POW);
		PointOfWork fromPow = PointOfWork.hydrate(fromPowKey);
		Long toPowKey = inPositionableToFix.getValueObject().getFieldLong(
				MovesCompoundField.WI_WQ_SHIFT_POW);
		PointOfWork toPow = PointOfWork.hydrate(toPowKey);
		// The POW is copied only when the target has none or its POW has no QC vessel visit, and
		// the source POW is not owned by a pool with ASC kinds; WQ order is copied with it, even
		// if null.
		if ((toPow == null || toPow.getPointofworkQcVesselVisit() == null)
			&& (fromPow != null) && !isAscPow(fromPow)
		) {
			inOutLinesToLog.add("Fixing POW and WQ_ORDER to WI positionable " +
					inPositionableToFix.getValueObject().getFieldValue(MovesField.WI_UYV) +
					" setting to " + fromPowKey);
			Double fromWqOrder = (Double) inFromPositionable.getValueObject().getFieldValue(
					MovesCompoundField.WI_WQ_ORDER);
			inPositionableToFix.getValueObject().setFieldValue(
					MovesCompoundField.WI_WQ_SHIFT_POW, fromPowKey);
			inPositionableToFix.getValueObject().setFieldValue(
					MovesCompoundField.WI_WQ_ORDER, fromWqOrder);
		}
	}

	private static boolean isAscPow(@Nullable PointOfWork inPow) {
		if (inPow == null)
			return false;
		ChePool pool = inPow.getPointofworkOwnerPool();
		if (pool == null)
			return false;

		// A pool with no auto CHE kinds, or kinds without ASC, yields false.
		return ChePool.getDistinctAutoCheKindsInPool(pool).contains(CheKindEnum.ASC);
	}

	/**
	 * Get the unit id for container if the input positionable is for a container
	 *
	 * @param inPositionable
	 * @return
	 */
	@Nullable
	public static String getUnitId(@NotNull Positionable inPositionable) {
		ValueObject valueObject = inPositionable.getValueObject();
		// An empty string is returned rather than null when no value object or unit id field is
		// present, so callers can concatenate it into log lines.
		if (valueObject == null)
			return "";

		if (valueObject.isFieldPresent(UnitField.WI_UNIT_ID)) {
			return valueObject.getFieldString(UnitField.WI_UNIT_ID);
		} else if (valueObject.isFieldPresent(UnitField.UFV_UNIT_ID)) {
			return valueObject.getFieldString(UnitField.UFV_UNIT_ID);
		}

		return "";
	}

	/**
	 * A WI without ITV work assignment, but with a non-QC CHE work assignment.
	 *
	 * @param inPos
	 * @return true for sure it corresponds to a non-ITV work instruction
	 */
	private static boolean isPositionableCertainlyNonItvWorkInstruction(Positionable inPos) {
		// A WI with neither an ITV nor a CHE work assignment is neither certainly ITV nor
		// certainly non-ITV.
		Object itvWaKey = inPos.getValueObject().getFieldValue(MovesField.WI_ITV_WORK_ASSIGNMENT);
		Object cheWaKey = inPos.getValueObject().getFieldValue(MovesField.WI_CHE_WORK_ASSIGNMENT);
		Object cheKind = inPos.getValueObject().getFieldValue(MovesCompoundField.WI_CHE_WA_CHE_KIND);

		return (inPos.isWorkInstruction()
				&& itvWaKey == null
				&& cheWaKey != null
				&& !CheKindEnum.QC.equals(cheKind));
	}

	/**
	 * A WI with an ITV work assignment, or with a QC work assignment.
	 *
	 * @param inPos
	 * @return true for sure it is an ITV-planned WI.
	 */
	private static boolean isPositionableCertainlyItvWorkInstruction(Positionable inPos) {
		Object itvWaKey = inPos.getValueObject().getFieldValue(MovesField.WI_ITV_WORK_ASSIGNMENT);
		Object cheWaKey = inPos.getValueObject().getFieldValue(MovesField.WI_CHE_WORK_ASSIGNMENT);
		Object cheKind = inPos.getValueObject().getFieldValue(MovesCompoundField.WI_CHE_WA_CHE_KIND);

		return (inPos.isWorkInstruction()
				&& (itvWaKey != null
				|| (cheWaKey != null
				&& CheKindEnum.QC.equals(cheKind)))
		);
	}


	/**
	 * Whether the WI is a laden move taking its unit out of the given stack.
	 *
	 * @param inPos
	 * @param inStackGkey
	 * @return
	 */
	private static boolean isBeingMovedFrom(@NotNull Positionable inPos,
											@NotNull Serializable inStackGkey) {
		// Only WIs can be moving away; UFV positionables always return false.
		if (!inPos.isWorkInstruction()) {
			return false;
		}
		boolean ufvIsInSameStack = inStackGkey.equals(
				inPos.getValueObject().getFieldValue(UnitField.WI_UFV_POS_BIN)
		);

		boolean wiIsPlannedToSameStack = inStackGkey.equals(
				inPos.getValueObject().getFieldValue(UnitField.WI_POS_BIN)
		);

		// If the UFV is in the same stack and the WI is also planned to same stack,
		// then we don't consider it.
		if (ufvIsInSameStack && !wiIsPlannedToSameStack) {
			WiMoveStageEnum moveStage = (WiMoveStageEnum) inPos.getValueObject().getFieldValue(MovesField.WI_MOVE_STAGE);
			CheJobStepStateEnum itvJobStepState = (CheJobStepStateEnum) inPos.getValueObject().getFieldValue(MovesCompoundField.WI_ITV_JOB_STEP_STATE);
			CheJobStepStateEnum cheJobStepState = (CheJobStepStateEnum) inPos.getValueObject().getFieldValue(MovesCompoundField.WI_CHE_JOB_STEP_STATE);
			// Both itv and crane may be ongoing, hence check the job steps.
			// If the itv is not in the same lane, then just consider it as from tp.
			Serializable itvLastKnownPosBinGkey =
					(Serializable) inPos.getValueObject().getFieldValue(MovesCompoundField.WI_ITV_LAST_KNOWN_POS_BIN);
			// If the ITV was last seen outside this TZ lane, a laden move stage alone is enough to
			// treat the unit as leaving.
			boolean isItvInSameLane = YardStack.isStackInSameTzLane(inStackGkey, itvLastKnownPosBinGkey);
			if (LADEN_UNDERWAY_MOVE_STAGES.contains(moveStage) &&
					(LADEN_UNDERWAY_JOB_STEPS.contains(itvJobStepState)
							|| LADEN_UNDERWAY_JOB_STEPS.contains(cheJobStepState) || !isItvInSameLane)) {
				return true;
			}
		}

		return false;
	}

	public static QueueJob getReservationForWiInStack(IPositionable inPosWi, Map<Serializable, List<QueueJob>> inMapWiToReservations) {
		// Keyed by WI gkey; only the first reservation is returned and null means none.
		List<QueueJob> jobsForUFVwithWIList = inMapWiToReservations.get(inPosWi.getValueObject().getFieldValue(MovesField.WI_GKEY));
		if (jobsForUFVwithWIList == null || jobsForUFVwithWIList.isEmpty())
			return null;
		// Return the first decking job that exists for this WI.
		return jobsForUFVwithWIList.get(0);
	}

	/** Get the positionables for all UFVs in a particular stack. Considers the UFVs in the time period because TGTed moves may occur in the purview
	 * of the timeframe
	 *
	 * @param inStackKeys
	 * @param inPosFields
	 * @param inTimeFrame
	 * @return
	 */
	public static List<Positionable> getUFVPositionablesInStacks(List<Serializable> inStackKeys,
														  MetafieldIdList inPosFields,
														  TimeFrame inTimeFrame) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		List<Positionable> ufvPositionablesList = new ArrayList<>();

		DomainQuery ufvQuery = YardBinInventoryQueryManager.getUfvsInYardStacksDq(inStackKeys);
		ufvQuery = PositionableQueryManager.decorateUfvDqForTimeFrame(ufvQuery,
				inTimeFrame);

		ufvQuery.addDqField(UnitField.UFV_POS_SLOT);
		// Departed and retired visits are excluded so they never occupy a slot.
		ufvQuery.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(
				InventoryField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S70_DEPARTED, UfvTransitStateEnum.S99_RETIRED})));
		for (MetafieldId field : inPosFields) {
			// Skip fields belonging to the WorkInstruction or UnitYardVisit entities.
			String entityOfField = HiberCache.getEntityNameForField(field.getMfidLeftMostNode().getFieldId());
			if (!"WorkInstruction".equals(entityOfField)
					&& !"UnitYardVisit".equals(entityOfField)) {
				// make sure this qualified in the unit facility visit entity
				MetafieldId qualifiedField = UnitField.getQualifiedField(field, "UnitFacilityVisit");
				String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());
				if ("UnitFacilityVisit".equals(entityOfQualifiedFld)) {
					ufvQuery.addDqField(qualifiedField);
				}
			}

		}

		QueryResult ufvResult = hibernateApi.findValuesByDomainQuery(ufvQuery);
		for (int i = 0; i < ufvResult.getTotalResultCount(); i++) {
			Serializable gkey = (Serializable) ufvResult.getValue(i, ufvResult.getPrimaryKeyField());
			ufvPositionablesList.add(new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT,
					gkey, (String) ufvResult.getValue(i, UnitField.UFV_POS_SLOT), ufvResult.getValueHolder(i)));
		}
		return ufvPositionablesList;
	}

	/**
	 * Get all the Positionables of WIs planned to AND from the stacks passed in
	 *
	 * @param inStackKeys
	 * @param inPosFields
	 * @param inTimeFrame
	 * @return
	 */
	public static List<Positionable> getWIPositionablesToAndFromStacks(List<Serializable> inStackKeys,
																MetafieldIdList inPosFields,
																TimeFrame inTimeFrame){
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		List<Positionable> wiToPositionablesList = new ArrayList<>();

		DomainQuery wiQuery =
				PositionableQueryManager.getWorkInstructionPlannedToStacksDq(inStackKeys, false);

		wiQuery = PositionableQueryManager.decorateWiDqForTimeFrame(wiQuery,
				inTimeFrame);
		// Left outer join to make sure we have WorkInstructions that have not had a slot set.
		wiQuery.setFullLeftOuterJoin(true);
		for (MetafieldId field : inPosFields){
			MetafieldId qualifiedField = UnitField.getQualifiedField(field, "WorkInstruction");
			String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());
			if ("WorkInstruction".equals(entityOfQualifiedFld)){
				wiQuery.addDqField(qualifiedField);
			}
		}

		QueryResult wiResult = hibernateApi.findValuesByDomainQuery(wiQuery);
		for (int i = 0; i < wiResult.getTotalResultCount(); i++) {
			Serializable gkey = (Serializable) wiResult.getValue(i, wiResult.getPrimaryKeyField());

			wiToPositionablesList.add(new SavedValuePositionable(IPositionable.PositionType.WORK_INSTRUCTION,
					gkey, (String) wiResult.getValue(i, UnitField.WI_POS_SLOT), wiResult.getValueHolder(i)));
		}

		// Now collect the WIs planned FROM the stacks in question, ordered by move number and key.
		Set<Positionable> wiFromPositionablesSet = new TreeSet<>(new Comparator<Positionable>() {
			@Override
			public int compare(Positionable inPos1, Positionable inPos2) {
				ValueObject valueObject1 = inPos1.getValueObject();
				Double moveNo1 = (Double) valueObject1.getFieldValue(MovesField.WI_MOVE_NUMBER);
				ValueObject valueObject2 = inPos2.getValueObject();
				Double moveNo2 = (Double) valueObject2.getFieldValue(MovesField.WI_MOVE_NUMBER);
				// A null move number throws here; every WI in the from queries must carry
				// WI_MOVE_NUMBER.
				int moveNumberMatch = moveNo1.compareTo(moveNo2);
				if (moveNumberMatch != 0) {
					return moveNumberMatch;
				} else {
					// Keys are cast to Long, so WI primary keys must be Long.
					return ((Long) inPos1.getKey()).compareTo((Long) inPos2.getKey());
				}
			}
		});
		DomainQuery wiQuery1 =
				YardBinInventoryQueryManager.getWisPlannedFromYardStacksWithPriorWisInnerJoined(inStackKeys, false);

		DomainQuery wiQuery2 =
				YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksWithoutPriorWis(inStackKeys, false);

		wiQuery1 = PositionableQueryManager.decorateWiDqForTimeFrame(wiQuery1,
				inTimeFrame);
		wiQuery2 = PositionableQueryManager.decorateWiDqForTimeFrame(wiQuery2,
				inTimeFrame);
		for (MetafieldId field : inPosFields) {
			MetafieldId qualifiedField = UnitField.getQualifiedField(field, "WorkInstruction");
			String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());
			if ("WorkInstruction".equals(entityOfQualifiedFld)) {
				wiQuery1.addDqField(qualifiedField);
				wiQuery2.addDqField(qualifiedField);
			}
		}

		wiQuery1.setFullLeftOuterJoin(true);
		wiQuery2.setFullLeftOuterJoin(true);
		QueryResult wiResult1 = Roastery.getHibernateApi().findValuesByDomainQuery(wiQuery1);
		QueryResult wiResult2 = Roastery.getHibernateApi().findValuesByDomainQuery(wiQuery2);
		populateWithPositionablesFromResults(wiResult1, wiFromPositionablesSet);
		populateWithPositionablesFromResults(wiResult2, wiFromPositionablesSet);

		List<Positionable> wiPositionablesList = new ArrayList<>();
		// The planned-to WIs come first in query order, followed by the planned-from WIs in move
		// number order; the planned-to list is not deduplicated against the planned-from set.
		wiPositionablesList.addAll(wiToPositionablesList);
		wiPositionablesList.addAll(wiFromPositionablesSet);

		return wiPositionablesList;

	}

	/**
	 * Count how many WIs are planned from the stack block's stacks within the given time frame and not to the
	 * block itself or its associated transfer zones.
	 *
	 * @param inStowageBlockKey
	 * @param inStartTime
	 * @param inEndTime
	 * @return
	 */
	public static long countNonSplitOutboundWisFromStackBlockBetweenTimes(@NotNull Serializable inStowageBlockKey,
																   @NotNull Date inStartTime,
																   @NotNull Date inEndTime) {
		Serializable[] stackKeys = YardStack.findAllYardStacksOwnedByBlock(inStowageBlockKey);
		// A block with no stacks counts zero outbound WIs.
		if (stackKeys == null) {
			return 0;
		}

		List<Long> tzKeys = TransferZoneAssociation.findAllTransferZoneGkeysAssociatedToStowageBin(inStowageBlockKey);
		List<Serializable> stackKeysList = Arrays.asList(stackKeys);
		// The excluded destinations are the block's own stacks plus every stack of its associated
		// TZs, so only moves leaving the block entirely are counted.
		List<Serializable> otherStackKeys = new ArrayList<>();
		otherStackKeys.addAll(stackKeysList);
		for (Long tzKey : tzKeys) {
			Serializable[] tpKeys = YardStack.findAllYardStacksOwnedByBlock(tzKey);
			if (tpKeys != null) {
				otherStackKeys.addAll(Arrays.asList(tpKeys));
			}
		}

		DomainQuery dq = getQueryForWisPlannedFromYardStacks1NotToYardStacks2Dq(stackKeysList, otherStackKeys, inStartTime, inEndTime);
		return HibernateApi.getInstance().findCountByDomainQuery(dq);
	}

	public static DomainQuery getQueryForWisPlannedFromYardStacks1NotToYardStacks2Dq(List<Serializable> inFromBinGkeys,
																					 List<Serializable> inNotToBinGKeys,
																					 Date inStartTime,
																					 Date inEndTime) {
		IWiMoveTimePredicateProvider predicateProvider = (IWiMoveTimePredicateProvider)
				Roastery.getBean("wiMoveTimePredicateProvider");

		// The offsets are seconds relative to now and may be negative for past times; e.g. a start
		// 90 000 ms ago gives -90.
		long startOffsetSecs = TimeUnit.MILLISECONDS.toSeconds(
				inStartTime.getTime() - ArgoUtils.timeNowMillis());
		long endOffsetSecs = TimeUnit.MILLISECONDS.toSeconds(
				inEndTime.getTime() - ArgoUtils.timeNowMillis());

		DomainQuery dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksDq(inFromBinGkeys, false);
		// A WI passes if its destination is not a yard position, or is a yard bin outside the
		// excluded list.
		dq.addDqPredicate(PredicateFactoryBase.disjunction()
				.add(PredicateFactory.ne(UnitField.WI_POS_LOC_TYPE, LocTypeEnum.YARD))
				.add(PredicateFactoryBase.not(PredicateFactory.in(UnitField.WI_POS_BIN, inNotToBinGKeys))));
		dq.addDqPredicate(predicateProvider.getWiMoveTimeInRangePredicate(startOffsetSecs, endOffsetSecs));

		return dq;
	}

	private static void populateWithPositionablesFromResults(@NotNull QueryResult inQueryResult,
																   @NotNull Set<Positionable> inOutPositionables) {
		for (int i = 0; i < inQueryResult.getTotalResultCount(); i++) {
			Serializable gkey = (Serializable) inQueryResult.getValue(i, inQueryResult.getPrimaryKeyField());
			inOutPositionables.add(new SavedValuePositionable(IPositionable.PositionType.WORK_INSTRUCTION,
					gkey, (String) inQueryResult.getValue(i, UnitField.WI_POS_SLOT), inQueryResult.getValueHolder(i)));
		}
	}

	public static Map<Serializable, StackStatusData> populateStackStatusData(List<AbstractBin> inStacks) {
		Map<Serializable, StackStatusData> stackStatusDataMap = new HashMap<>();
		QueryResult stackStatusesQR = YardStack.getStackStatusCharsForBins(inStacks,
				ContextHelper.getThreadYard().getYrdGkey());
		for (AbstractBin stack : inStacks) {
			// Defaults apply to stacks without a status row: asynchronous, not blocked, no men
			// working, height limit 0.
			boolean isAsyncTP = true;
			boolean tempBlocked = false;
			boolean menWorking = false;
			long heightLimit = 0;
			// The query result is scanned once per stack, so the cost is stacks times rows; only
			// the first matching row is used.
			for (int i = 0; i < stackStatusesQR.getTotalResultCount(); i++) {
				Serializable stackGkey = (Serializable) stackStatusesQR.getValue(i, ArgoField.STACKSTATUS_BIN);
				if (!stack.getAbnGkey().equals(stackGkey))
					continue;
				String stackStatusString = (String) stackStatusesQR.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS);
				isAsyncTP = StackStatusUtils.isTpTransferTypeAsync(stackStatusString);
				char impedimentChar = StackStatusUtils.getImpedimentStatus(stackStatusString);
				tempBlocked = StackStatusUtils.isTempBlocked(impedimentChar);
				menWorking = StackStatusUtils.isMenWorking(stackStatusString);
				heightLimit = StackStatusUtils.getTierLimitStatusAsNumeric(stackStatusString);
				break;
			}
			StackStatusData ssData = new StackStatusData();
			ssData.setName(stack.getAbnName());
			ssData.setAsyncTP(isAsyncTP);
			ssData.setTempBlock(tempBlocked);
			ssData.setMenWorking(menWorking);
			ssData.setHeightLimit(heightLimit);
			stackStatusDataMap.put(stack.getAbnGkey(), ssData);
		}
		return stackStatusDataMap;
	}
	
	public static class StackStatusData {
		private String _name;
		private boolean _isAsyncTP;
		private boolean _isTempBlock;
		private boolean _isMenWorking;
		private long _heightLimit;


		public String getName() {
			return _name;
		}

		public void setName(String inName) {
			_name = inName;
		}

		public boolean isAsyncTP () {
			return _isAsyncTP;
		}

		public long getHeightLimit() {
			return _heightLimit;
		}

		public void setAsyncTP(boolean inAsyncTP) {
			_isAsyncTP = inAsyncTP;
		}

		public boolean isTempBlock() {
			return _isTempBlock;
		}

		public boolean isMenWorking() {
			return _isMenWorking;
		}

		public void setTempBlock(boolean inTempBlock) {
			_isTempBlock = inTempBlock;
		}

		public void setMenWorking(boolean inMenWorking) {
			_isMenWorking = inMenWorking;
		}

		public void setHeightLimit(long inHeightLimit) {
			_heightLimit = inHeightLimit;
		}
	}

	/**
	 * Get lists of potentially blocking stacks from a list of ALL yard stacks in the TZ.
	 *
	 * For side TZs: the adjacent stack (by column in a straddle TZ, by row otherwise).
	 * Otherwise: the stacks in the same row (straddle) or the same column (non-straddle). For grounded TZs that do
	 * not require the whole lane, only the stack itself and those beyond it according to the TP index direction.
	 *
	 * @param inStack A yard stack inside the given TZ
	 * @param inAllStacks The list of all stacks in the TZ
	 * @param inIsStraddleBlock Whether the TZ is a straddle block
	 * @param inIsSideTz
	 * @param inRequiresWholeLane
	 * @param inDistancesIncreaseWithTpIndex
	 * @return The list of potentially blocking stacks
	 */
	public static List<AbstractBin> getListOfPotentiallyBlockingStacksFromListOfStacks(AbstractBin inStack,
																					   List<AbstractBin> inAllStacks,
																					   boolean inIsStraddleBlock,
																					   boolean inIsSideTz,
																					   boolean inRequiresWholeLane,
																					   boolean inDistancesIncreaseWithTpIndex) {
		// Null rather than an empty list is returned for bad input, a missing section or TZ, or a
		// missing adjacent stack.
		if (inAllStacks == null || inStack == null) {
			return null;
		}
		if (inIsSideTz) {
			YardStack theStack = YardStack.downcast(inStack);
			// For a side TZ only the single adjacent stack can block: across columns in a straddle
			// block, across rows otherwise.
			Serializable adjacentStackKey = inIsStraddleBlock ?
					YardStack.getAdjacentColumnStackGkey(theStack) : YardStack.getAdjacentRowStackGkey(theStack);
			AbstractBin blockingStack = YardStack.hydrate(adjacentStackKey);
			return blockingStack != null ?
					Arrays.asList(blockingStack) : null;
		}
		else {
			AbstractBin section = inStack.getAbnParentBin();
			if (section == null) {
				return null;
			}
			// Level 2 in the bin hierarchy is taken as the block, with sections and stacks below
			// it.
			AbstractBin theTZ = section.findAncestorBinAtLevel(2L);
			if (theTZ == null) {
				return null;
			}
			boolean isGrounded = isGroundedTz(theTZ);

			// Row and column indexes are unboxed; a null index throws.
			long theRow = (Long) section.getFieldValue(BlockField.ASN_ROW_INDEX);
			long theColumn = (Long) inStack.getFieldValue(BlockField.AST_COL_INDEX);

			List<AbstractBin> potentialBlockerList = new ArrayList<>();

			for (AbstractBin stack : inAllStacks) {
				AbstractBin stackSection = stack.getAbnParentBin();
				long stackRow = (Long) stackSection.getFieldValue(BlockField.ASN_ROW_INDEX);
				long stackColumn = (Long) stack.getFieldValue(BlockField.AST_COL_INDEX);
				if (inIsStraddleBlock) {
					if (stackRow == theRow) {
						boolean conditionToAdd = true;
						// On a grounded TZ not requiring the whole lane, only the stack itself and
						// those on the far side in TP index direction block. E.g. increasing
						// direction, own column 3: columns 3, 4, 5 are kept, 1 and 2 are not.
						if (!inRequiresWholeLane && isGrounded) {
							conditionToAdd = (inDistancesIncreaseWithTpIndex == (stackColumn > theColumn))
									|| stackColumn == theColumn;
						}
						if (conditionToAdd) {
							potentialBlockerList.add(stack);
						}
					}
				} else {
					if (stackColumn == theColumn) {
						boolean conditionToAdd = true;
						if (!inRequiresWholeLane && isGrounded) {
							conditionToAdd = (inDistancesIncreaseWithTpIndex == (stackRow > theRow))
									|| stackRow == theRow;
						}
						if (conditionToAdd) {
							potentialBlockerList.add(stack);
						}
					}
				}
			}
			return potentialBlockerList;
		}
	}

	public static List<QueueServer.QSKeyRecord> getBlockingServerRecords(QueueServer.QSKeyRecord inServerKeyRecord,
																		  List<Serializable> inStackKeys,
																		  int inBlockeeServerTier,
																		  boolean inIsTzGrounded,
																		  int inTzMaxTier) {
		List<QueueServer.QSKeyRecord> serverRecordList = new ArrayList<>();

		for (Serializable stackKey : inStackKeys) {
			// A non-grounded TZ stack blocks as a single tier-1 server.
			if (!inIsTzGrounded) {
				serverRecordList.add(new QueueServer.QSKeyRecord(stackKey, 1));
			}
			else {
				// On a grounded TZ every tier from the blockee's tier to the TZ maximum is listed,
				// except the blockee server itself and tier 1 when the blockee is on tier 1. E.g.
				// blockee tier 2, max 3, same stack: only tier 3 of that stack.
				for (int tier = inBlockeeServerTier; tier <= inTzMaxTier; tier++) {
					if ((!inServerKeyRecord.getKey().equals(stackKey)
							|| inServerKeyRecord.getTier() != tier)
							&& !(inBlockeeServerTier == 1 && tier == 1))
						serverRecordList.add(new QueueServer.QSKeyRecord(stackKey, tier));
				}
			}
		}

		return serverRecordList;
	}

	public static void sortStacksByRowCol(List<AbstractBin> inStacks,
										  AbstractBlock inTZBlock,
										  AbstractBin inStowageBlock,
										  boolean inUsedForParking) {
		// A stowage block without a polygon leaves the list in its incoming order.
		if (inStacks == null || inStacks.isEmpty()) {
			return;
		}

		final Geometry stowageBlockPoly = inStowageBlock.getAbnPolygon();
		if (stowageBlockPoly == null)
			return;

		// Stacks sort nearest first to the stowage block polygon: stack polygons in a straddle TZ,
		// section polygons otherwise. Ties go by row, then column; for parking the row order is
		// reversed.
		Comparator<AbstractBin> comparator = new Comparator<AbstractBin>() {
			@Override
			public int compare(AbstractBin inBin1, AbstractBin inBin2) {
				if (inBin1 != null && inBin2 != null) {
					long col1 = inBin1.getFieldLong(BlockField.AST_COL_INDEX);
					long col2 = inBin2.getFieldLong(BlockField.AST_COL_INDEX);

					AbstractBin section1 = inBin1.getAbnParentBin();
					AbstractBin section2 = inBin2.getAbnParentBin();
					long row1 = section1.getFieldLong(BlockField.ASN_ROW_INDEX);
					long row2 = section2.getFieldLong(BlockField.ASN_ROW_INDEX);

					Geometry thePoly1;
					Geometry thePoly2;
					if (getArgoYardUtils().isBlockStraddleBlock(inTZBlock)) {
						thePoly1 = inBin1.getAbnPolygon();
						thePoly2 = inBin2.getAbnPolygon();
					}
					else {
						thePoly1 = section1.getAbnPolygon();
						thePoly2 = section2.getAbnPolygon();
					}
					double dist1 = stowageBlockPoly.distance(thePoly1);
					double dist2 = stowageBlockPoly.distance(thePoly2);
					if (dist1 < dist2)
						return -1;
					else if (dist2 < dist1)
						return 1;
					else {
						if (!inUsedForParking) {
							if (row1 < row2)
								return -1;
							else if (row2 < row1)
								return 1;
							else {
								if (col1 < col2)
									return -1;
								else if (col2 < col1)
									return 1;
								else
									return 0;

							}
						} else {
							if (row1 < row2)
								return 1;
							else if (row2 < row1)
								return -1;
							else {
								if (col1 < col2)
									return -1;
								else if (col2 < col1)
									return 1;
								else
									return 0;
							}
						}
					}
				}
				return 0;
			}
		};
		Collections.sort(inStacks, comparator);
	}

	public static AbstractBin getPairedStack(AbstractBin inStack, StackBlock inBlock, boolean inDistanceFromStowageBlockIncreasesWithIndex) {
		if (inStack == null) {
			return null;
		}
		AbstractBin block = inBlock != null ? inBlock : inStack.findAncestorBinAtLevel(2L);
		if (block == null) {
			return null;
		}
		AbstractBlock tzBlock = (AbstractBlock) HibernateApi.getInstance().downcast(block, AbstractBlock.class);

		if (getArgoYardUtils().isBlockStraddleBlock(tzBlock)) {
			return getPairedStackForStraddleBlock(inStack, tzBlock, inDistanceFromStowageBlockIncreasesWithIndex);
		}
		return getPairedStackForNonStraddleBlock(inStack, tzBlock, inDistanceFromStowageBlockIncreasesWithIndex);

	}

	private static AbstractBin getPairedStackForNonStraddleBlock(AbstractBin inStack,
																 AbstractBlock inBlock,
																 boolean inDistanceFromStowageBlockIncreasesWithIndex) {
		if (inBlock == null || inStack == null) {
			return null;
		}

		YardSection section = (YardSection) HibernateApi.getInstance().downcast(inStack.getAbnParentBin(), YardSection.class);
		if (section != null) {
			long row = section.getAsnRowIndex();
			// The twin is the next row further from the stowage block, or the previous one when
			// distance decreases with index; rows outside the block bounds give null.
			long twinRow = inDistanceFromStowageBlockIncreasesWithIndex ? row + 1 : row - 1;
			if (twinRow < inBlock.getMinRow() || twinRow > inBlock.getMaxRow()) {
				return null;
			}
			YardSection twinSection = YardSection.findYardSectionFromBlockAndRowIndex(inBlock, twinRow);
			return YardStack.findYardStackFromSectionAndColumnIndex(twinSection,
					(Long) inStack.getFieldValue(BlockField.AST_COL_INDEX));
		}

		return null;
	}

	private static AbstractBin getPairedStackForStraddleBlock(AbstractBin inStack,
															  AbstractBlock inBlock,
															  boolean inDistanceFromStowageBlockIncreasesWithIndex) {
		if (inBlock == null || inStack == null) {
			return null;
		}

		YardSection section = (YardSection) HibernateApi.getInstance().downcast(inStack.getAbnParentBin(), YardSection.class);
		if (section == null) {
			return null;
		}

		long minCol = inBlock.getMinColumn();
		long maxCol = inBlock.getMaxColumn();

		//When distances to ASC block increase with TP index we look for the min col stack first. Otherwise the max col.
		if (inDistanceFromStowageBlockIncreasesWithIndex) {
			for (long col = minCol; col <= maxCol; col += 2) {
				if (col == inStack.getFieldLong(BlockField.AST_COL_INDEX)) {
					return YardStack.findYardStackFromSectionAndColumnIndex(section, col + 1);
				}
			}
		}
		else {
			for (long col = maxCol; col >= minCol; col -= 2) {
				if (col == inStack.getFieldLong(BlockField.AST_COL_INDEX)) {
					return YardStack.findYardStackFromSectionAndColumnIndex(section, col - 1);
				}
			}
		}
		return null;
	}

	public static AbstractBin getPairedRack(AbstractBin inBin, StackBlock inBlock) {
		if (inBin == null) {
			return null;
		}
		YardStack theStack = YardStack.downcast(inBin);
		// Only asynchronous TPs (racks) have a paired rack.
		if (!theStack.isAsynchronousTp()) {
			return null;
		}
		AbstractBin block = inBlock != null ? inBlock : inBin.findAncestorBinAtLevel(2L);
		if (block == null) {
			return null;
		}
		AbstractBlock tzBlock = (AbstractBlock) HibernateApi.getInstance().downcast(block, AbstractBlock.class);

		if (getArgoYardUtils().isBlockStraddleBlock(tzBlock)) {
			return getPairedRackForStraddleBlock(theStack, tzBlock);
		}
		return getPairedRackForNonStraddleBlock(theStack, tzBlock);
	}

	private static AbstractBin getPairedRackForNonStraddleBlock(AbstractBin inBin,
																AbstractBlock inBlock) {
		if (inBlock == null || inBin == null || !AbstractBin.isBinInstanceOf(inBin, YardStack.class)) {
			return null;
		}
		YardStack theStack = YardStack.downcast(inBin);
		if (!theStack.isAsynchronousTp()) {
			return null;
		}
		YardSection section = (YardSection) HibernateApi.getInstance().downcast(theStack.getAbnParentBin(), YardSection.class);
		if (section != null) {
			// The rack in the next row is tried first, then the previous one; each must itself be
			// asynchronous.
			Serializable pairedRackGkey = theStack.getAdjacentStackGkey(1, 0);
			YardStack thePairedRack = YardStack.hydrate(pairedRackGkey);
			if (thePairedRack != null && thePairedRack.isAsynchronousTp()) {
				return thePairedRack;
			}
			pairedRackGkey = theStack.getAdjacentStackGkey(-1, 0);
			thePairedRack = YardStack.hydrate(pairedRackGkey);
			if (thePairedRack != null && thePairedRack.isAsynchronousTp()) {
				return thePairedRack;
			}
		}
		return null;
	}

	private static AbstractBin getPairedRackForStraddleBlock(AbstractBin inBin, AbstractBlock inBlock) {
		if (inBlock == null || inBin == null) {
			return null;
		}

		YardStack theStack = YardStack.downcast(inBin);
		if (!theStack.isAsynchronousTp()) {
			return null;
		}

		YardSection section = (YardSection) HibernateApi.getInstance().downcast(theStack.getAbnParentBin(), YardSection.class);
		if (section == null) {
			return null;
		}
		long minCol = inBlock.getMinColumn();
		long maxCol = inBlock.getMaxColumn();
		YardStack thePairedRack = null;
		// Columns on the min-column parity pair with column + 1, those on the max-column parity
		// with column - 1; with both parities equal, both are tried in that order.
		for (long col = minCol; col <= maxCol; col += 2) {
			if (col == theStack.getAstColIndex()) {
				Serializable pairedRackGkey = theStack.getAdjacentStackGkey(0, 1);
				thePairedRack = YardStack.hydrate(pairedRackGkey);
				break;
			}
		}
		if (thePairedRack != null && thePairedRack.isAsynchronousTp()) {
			return thePairedRack;
		}
		for (long col = maxCol; col >= minCol; col -= 2) {
			if (col == theStack.getAstColIndex()) {
				Serializable pairedRackGkey = theStack.getAdjacentStackGkey(0, -1);
				thePairedRack = YardStack.hydrate(pairedRackGkey);
				break;
			}
		}
		if (thePairedRack != null && thePairedRack.isAsynchronousTp()) {
			return thePairedRack;
		}

		return null;

	}

    /**
     * The adjacent stack in the same block: by column in a straddle block, by row otherwise.
     * @param inStack
     */
    @Nullable
    public static YardStack getTwinPairedStack(@Nullable YardStack inStack) {
        if (inStack == null) {
            return null;
        }
        AbstractBin blockBin = inStack.getOwningBlock();
        if (!AbstractBin.isBinInstanceOf(blockBin, AbstractBlock.class)) {
            return null;
        }
        AbstractBlock block = AbstractBlock.downcast(blockBin);
        Boolean extendAscending = (Boolean) blockBin.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
        // The block must carry the extend-ascending flag even though its value is not used here; a
        // missing flag fails hard.
        if (extendAscending == null) {
			throw BizFailure.create("Unexpected STKBLK40S_EXTEND_ASCENDING for block(" + blockBin.getAbnGkey() + ") " + blockBin.getAbnName());
        }
		boolean isStraddleBlock = getArgoYardUtils().isBlockStraddleBlock(block);
        YardStack stack = isStraddleBlock ?
                YardStack.hydrate(YardStack.getAdjacentColumnStackGkey(inStack))
                : YardStack.hydrate(YardStack.getAdjacentRowStackGkey(inStack));
        return stack;
    }

	/**
	 * Looks at a TZ and determines whether the stacks further from the stowage block within the TZ are
	 * the ones with higher index
	 *
	 * @param inTZ
	 * @param inStowageBlock
	 * @return
	 */
	public static boolean doesDistanceFromStowageBlockInceaseWithIndex(AbstractBin inTZ,
																AbstractBin inStowageBlock) {
		Logger theLogger = Logger.getLogger(TransferZoneDeckerUtils.class.getName());
		if (inTZ == null || inStowageBlock == null) {
			theLogger.error("Bad TZ or StowageBlock argument");
			return false;
		}

		TZBlockAssociationEnum tzaLoc = TransferZoneAssociation.getTZAssociationEnum(inTZ);
		// Side TZs are always treated as increasing with index without measuring distances.
		if (TZBlockAssociationEnum.COLHIGH.equals(tzaLoc)
				|| TZBlockAssociationEnum.COLLOW.equals(tzaLoc)) {
			theLogger.debug("For side TZ " + inTZ.getAbnName() + ": assuming 'leading' TP is the one with lower index");
			return true;
		}

		Geometry ascBlockPoly = inStowageBlock.getAbnPolygon();
		if (ascBlockPoly == null) {
			theLogger.error("Bad polygon for ASC block");
			return false;
		}

		AbstractBlock tzBlock = (AbstractBlock) (HibernateApi.getInstance().downcast(inTZ, AbstractBlock.class));
		boolean isStraddleBlock = getArgoYardUtils().isBlockStraddleBlock(tzBlock);

		if (isStraddleBlock) {
			//Get all TPs for the TZ
			List<YardSection> tpSectionList = YardSection.findAllYardSectionsFromBlockGkey(inTZ.getAbnGkey());
			for (AbstractBin tpSection : tpSectionList) {
				Serializable[] tpKeys = YardStack.findAllYardStacksOwnedBySection(tpSection.getAbnGkey());
				//Compare the first two TPs of the section
				if (tpKeys.length >= 2) {
					YardStack tp1 = (YardStack) HibernateApi.getInstance().load(YardStack.class, tpKeys[0]);
					YardStack tp2 = (YardStack) HibernateApi.getInstance().load(YardStack.class, tpKeys[1]);
					if (tp1 != null && tp2 != null) {
						long col1 = tp1.getAstColIndex();
						long col2 = tp2.getAstColIndex();
						Geometry poly1 = tp1.getAbnPolygon();
						Geometry poly2 = tp2.getAbnPolygon();
						double dist1 = ascBlockPoly.distance(poly1);
						double dist2 = ascBlockPoly.distance(poly2);
						boolean retVal = (col1 < col2 && dist1 <= dist2) || (col1 > col2 && dist1 >= dist2);
						theLogger.debug("TZ " + inTZ.getAbnName() + ": distance from ASC block " +
								(retVal ? " increases " : " decreases ") + " with TP index");
						return retVal;
					}
				}
			}
			// True is also the answer when no TP pair can be compared.
			return true;
		}
		else {
			Serializable[] tpKeys = YardStack.findAllYardStacksOwnedByBlock(inTZ.getAbnGkey());
			// In a non-straddle TZ the first pair of stacks in the same column but different rows
			// decides, by row and distance.
			for (Serializable tpKey1 : tpKeys) {
				AbstractStack tp1 = (AbstractStack) HibernateApi.getInstance().load(AbstractStack.class, tpKey1);
				if (tp1 != null) {
					long col1 = tp1.getAstColIndex();
					AbstractBin tpSectBin1 = tp1.findAncestorBinAtLevel(3L);
					AbstractSection tpSect1 = (AbstractSection) HibernateApi.getInstance().downcast(tpSectBin1, AbstractSection.class);
					long row1 = tpSect1.getAsnRowIndex();
					Geometry poly1 = tp1.getAbnPolygon();
					double dist1 = ascBlockPoly.distance(poly1);
					for (Serializable tpKey2 : tpKeys) {
						if (!tpKey1.equals(tpKey2)) {
							AbstractStack tp2 = (AbstractStack) HibernateApi.getInstance().load(AbstractStack.class, tpKey2);
							long col2 = tp2.getAstColIndex();
							if (col1 == col2) {
								AbstractBin tpSectBin2 = tp2.findAncestorBinAtLevel(3L);
								AbstractSection tpSect2 = (AbstractSection) HibernateApi.getInstance().downcast(tpSectBin2, AbstractSection.class);
								if (tpSect2.equals(tpSect1)) {
									continue;
								}

								long row2 = tpSect2.getAsnRowIndex();

								if (row1 == row2)
									continue;
								else {

									Geometry poly2 = tp2.getAbnPolygon();
									double dist2 = ascBlockPoly.distance(poly2);
									boolean retVal = (row1 < row2 && dist1 <= dist2) || (row1 > row2 && dist1 >= dist2);
									theLogger.debug("TZ " + inTZ.getAbnName() + ": distance from ASC block " +
											(retVal ? " increases " : " decreases ") + " with TP index");
									return retVal;
								}
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Check whether TpA is closer than TpB from the inStowageBlock, by comparing the distance of their polygons' centroids
	 * @param inTpA
	 * @param inTpB
	 * @param inStowageBlock
	 * @return
	 */
	public static boolean isTpACloserToStowageBlockThanTpB(@NotNull AbstractBin inTpA,
																 @NotNull AbstractBin inTpB,
																 @NotNull AbstractBin inStowageBlock) {
		// Centroids are compared; equal distances return false, and a bin without a polygon
		// throws.
		Point centerStowBlock = inStowageBlock.getAbnPolygon().getCentroid();

		Point centerA = inTpA.getAbnPolygon().getCentroid();
		Point centerB = inTpB.getAbnPolygon().getCentroid();

		if (centerStowBlock.distance(centerA) < centerStowBlock.distance(centerB))
			return true;

		return false;
	}

	/**
	 * Determine whether a pair of twin WI's can be handled with Twin carry(carry-in lift-out) by ASH in terms of weights
	 */
	public static boolean isAshTwinCarryPossible(@NotNull WorkInstruction inWi, @NotNull WorkInstruction inTwinWi) {
		// Both lifting and carrying the pair by ASH must be within weight limits.
		boolean isAshTwinLiftPossible = InventoryControlUtils.isWeightWithinLimitForHandling(CheKindEnum.ASH,
				CheUnitHandlingTypeEnum.LIFT,
				inWi.getWiUfv(),
				inTwinWi.getWiUfv());

		boolean isAshTwinCarryPossible = InventoryControlUtils.isWeightWithinLimitForHandling(CheKindEnum.ASH,
				CheUnitHandlingTypeEnum.CARRY,
				inWi.getWiUfv(),
				inTwinWi.getWiUfv());

		return isAshTwinLiftPossible && isAshTwinCarryPossible;
	}

	public static boolean isWiFromBlockWithGroundedTz(@NotNull WorkInstruction inWi) {
		AbstractBin binLevelBlock = getBinLevelBlock(inWi.getWiFromPosition());
		List<TransferZoneAssociation> transferZoneAssociations =
				(binLevelBlock != null)
				? TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(binLevelBlock)
				: Collections.emptyList();
		List<StackBlock> listOfTransferZones = getListOfTransferZones(transferZoneAssociations);

		return listOfTransferZones.stream().anyMatch(StackBlock::isGroundedBlock);
	}

    @Nullable
    public static LocPosition getPositionForTzDecking(@NotNull WorkInstruction inWI) {
        return getPositionForTzDecking(inWI, null);
    }

	/**
	 * Determine and return the position of wi which has to be dealt with during TZ Decking
	 * 1. If the from block is a valid, non-TZ block (and the move is not an inbound ITV transfer), use the from position.
	 * 2. Else if the to block is a valid, non-TZ block, use the to position.
	 * 3. If the from block is not valid and the to block is a TZ, use the next WI position.
	 * 4. If the from block is a TZ and the to block is not valid, or neither is valid, return null.
	 * 5. Otherwise use the next WI position.
	 *
	 * @param inWI the work instruction
     * @param inExpectedInboundDirection the expected direction if known, otherwise null.
	 * @return
	 */
	@Nullable
	public static LocPosition getPositionForTzDecking(@NotNull WorkInstruction inWI,
                                                      @Nullable Boolean inExpectedInboundDirection) {
		LocPosition fromPosition = inWI.getWiFromPosition();
		LocPosition toPosition = inWI.getWiToPosition();
		AbstractBin fromBin = fromPosition.getPosBin();
		AbstractBin toBin = toPosition.getPosBin();
		Logger theLogger = Logger.getLogger(TransferZoneDeckerUtils.class.getName());

        // Rail positions without a bin get the railcar visit bin resolved, which is also stored on
        // the position.
        if (toPosition.isRailPosition() && toPosition.getPosBin() == null) {
            toBin = getRailcarVisitPositionBin(toPosition);
        }

        if (fromPosition.isRailPosition() && fromPosition.getPosBin() == null) {
            fromBin = getRailcarVisitPositionBin(fromPosition);
        }


		AbstractBin fromBlock = fromBin != null ? fromBin.findAncestorBinAtLevel(2L) : null;
		AbstractBin toBlock = toBin != null ? toBin.findAncestorBinAtLevel(2L) : null;

		boolean fromBlockIsTZ = fromBlock != null && getArgoYardUtils().isBlockTransferZone(fromBlock);
		boolean toBlockIsTZ = toBlock != null && getArgoYardUtils().isBlockTransferZone(toBlock);

        boolean fromBlockIsValidType = AbstractBin.isBinInstanceOf(fromBlock, StackBlock.class) ||
                AbstractBin.isBinInstanceOf(fromBlock, TrackPlan.class);
		// An inbound ITV transfer never uses the from block, so the destination decides it.
		fromBlockIsValidType = fromBlockIsValidType
				&& !isItvInboundTransfer(inWI.getWiUyv(), inExpectedInboundDirection); // If it is outbound move, consider from block otherwise to block.

		boolean toBlockIsValidType = AbstractBin.isBinInstanceOf(toBlock, StackBlock.class) ||
                AbstractBin.isBinInstanceOf(toBlock, TrackPlan.class);

		if (fromBlockIsValidType && !fromBlockIsTZ) {
			theLogger.debug("From block is valid and not TZ. Position for TZ Decking is " + fromPosition.getPosName());
			return fromPosition;
		}

		if (toBlockIsValidType && !toBlockIsTZ) {
			theLogger.debug("To block is valid and not TZ. Position for TZ Decking is " + toPosition.getPosName());
			return toPosition;
		}

		if (!fromBlockIsValidType && toBlockIsTZ) {
			theLogger.debug("From block is NOT valid To block is TZ. Position for TZ Decking is position of next WI " + inWI.getNextWiPosition());
			return inWI.getNextWiPosition();
		}

		if (fromBlockIsTZ && !toBlockIsValidType) {
			theLogger.debug("From block is TZ, To block is not valid. Position for TZ Decking is null");
			return null;
		}

		//Neither the from nor the to block is valid
		if(!fromBlockIsValidType && !toBlockIsValidType) {
			debugLogMasterWi(inWI, inExpectedInboundDirection);
			theLogger.debug("From and To blocks are not valid. Position for TZ Decking is null");
			return null;
		}

		// Reached when, for example, the from block is TZ and the to block is a valid TZ.
		theLogger.debug("getPositionForTzDecking: None of conditions satisfied. Returning next WI 'to' position");
		return inWI.getNextWiPosition();
	}

	public static AbstractBin getRailcarVisitPositionBin(LocPosition inLocPosition) {
		ArgoRailManager railMgr = (ArgoRailManager) Roastery.getBean("argoRailManager");
		// The resolved bin is written back onto the position, so later calls on it skip the
		// lookup.
		AbstractBin railcarVisitPositionBin = railMgr.getRailcarVisitLocPositionBin(inLocPosition.getPosLocGkey());
		inLocPosition.setPosBin(railcarVisitPositionBin);

		return railcarVisitPositionBin;
	}

    public static boolean twinsToOrFromSameBlock(@NotNull WorkInstruction inTwin1,
                                                 @NotNull WorkInstruction inTwin2,
                                                 @Nullable Boolean inExpectedInboundDirection) {
        LocPosition twinStowagePosition1 = getPositionForTzDecking(inTwin1, inExpectedInboundDirection);
		AbstractBin twinStowageBlock1 = getBinLevelBlock(twinStowagePosition1);
        LocPosition twinStowagePosition2 = getPositionForTzDecking(inTwin2, inExpectedInboundDirection);
		AbstractBin twinStowageBlock2 = getBinLevelBlock(twinStowagePosition2);
		boolean sameBlock = false;
		// Null for the first block always means false, even when the second is also null.
		if (twinStowageBlock1 != null) {
			sameBlock = twinStowageBlock1.equals(twinStowageBlock2);
		}
		return sameBlock;
	}

	/**
	 * Check that the twin wis are to or from the same block, then check the stacks of the twins
	 * to see if they are in the same row.
	 * @return false,if the twins are not from the same row
	 */
    public static boolean twinsToOrFromSameRow(@NotNull WorkInstruction inTwin1,
                                               @NotNull WorkInstruction inTwin2,
                                               @Nullable Boolean inExpectedInboundDirection) {
        boolean sameBlock = twinsToOrFromSameBlock(inTwin1, inTwin2, inExpectedInboundDirection);
		if (!sameBlock) {
			LOGGER.trace("twins are not from same block hence returning without checking rows");
			return false;
		}

        // An inbound move is judged by the destination, otherwise by the origin.
        LocPosition wiPos1 = isInboundMove(inTwin1) ? inTwin1.getWiToPosition() : inTwin1.getWiFromPosition();
		LocPosition wiPos2 = isInboundMove(inTwin2) ? inTwin2.getWiToPosition() : inTwin2.getWiFromPosition();

        YardStack yardStack1 = (YardStack) getArgoYardUtils().getYardStackForLocPosition(wiPos1);
        YardStack yardStack2 = (YardStack) getArgoYardUtils().getYardStackForLocPosition(wiPos2);

		if (yardStack1 == null) {
			LOGGER.trace("Could not find the yard stack for Wi position " + inTwin1);
			return false;
		}

		if (yardStack2 == null) {
			LOGGER.trace("Could not find the yard stack for Twin Wi position " + inTwin2);
			return false;
		}

		Long row1 = yardStack1.getYardSection().getAsnRowIndex();
		Long row2 = yardStack2.getYardSection().getAsnRowIndex();

		// Null rows never match.
		return row1 != null && row1.equals(row2);
	}

    private static boolean isInboundMove(@NotNull WorkInstruction inWi) {
        // Inbound means entering a protected yard position from outside one.
        return !inWi.getWiFromPosition().isProtectedYardPosition()
                && inWi.getWiToPosition().isProtectedYardPosition();
    }

    public static AbstractBin getBinLevelBlock(LocPosition inPosition){
		if (inPosition == null) {
			return null;
		}

		AbstractBin bin = inPosition.getPosBin();
        if (inPosition.isRailPosition() && bin == null) {
            bin = getRailcarVisitPositionBin(inPosition);
        }

		// Level 2 is the block; a position with no bin gives null.
		return bin != null ? bin.findAncestorBinAtLevel(2L) : null;
	}

	public static boolean isItvInboundTransfer(@NotNull UnitYardVisit inUyv) {
        return isItvInboundTransfer(inUyv, null);
    }

    public static boolean isItvInboundTransfer(@NotNull UnitYardVisit inUyv,
                                               @Nullable Boolean inExpectedInboundDirection) {
		WorkInstruction masterWi = getMasterWorkInstruction(inUyv, inExpectedInboundDirection);
		if (masterWi == null)
			return false;

		return isInboundWiConsiderMoveStage(masterWi);
	}

	public static WorkInstruction getMasterWorkInstruction(@NotNull UnitYardVisit inUyv) {
        return getMasterWorkInstruction(inUyv, null);
    }

    /**
     * @param inUyv the unit
     * @param inExpectedInboundDirection the expected in-bound or out-bound direction, otherwise null.
     * return the WI for the <code>inUyv</code>
     */
	@Nullable
    public static WorkInstruction getMasterWorkInstruction(@NotNull UnitYardVisit inUyv,
                                                           @Nullable Boolean inExpectedInboundDirection) {
		List<WorkInstruction> plans = inUyv.getSortedMoveChain();
		// An empty move chain has no master; a one-WI chain is its own master whatever its ITV
		// state.
		if (plans.isEmpty())
			return null;

		WorkInstruction lastWi = plans.get(plans.size() - 1);
		if (plans.size() == 1)
			return lastWi;

		WorkInstruction masterWi = null;
		for (WorkInstruction wi : plans) {

            // WIs not matching the expected direction, or without an ITV or ITV work assignment,
            // are skipped.
            if ((inExpectedInboundDirection != null
                    && !inExpectedInboundDirection.equals(isInboundWiConsiderMoveStage(wi)))
                    || (wi.getWiItvWorkAssignment() == null && wi.getWiItv() == null)) {

				//Consider only WIs with an ITV work assignment or an ITV.
				continue;
			}

			if (wi.isWiMoveComplete()) {
				//Completed and dispatched to a chassis or TT: not a master wi
				if (wi.isDispatchedToChassisOrTt()) {
					continue;
				}

				//Move is completed, but has the next wi not completed?
				WorkInstruction nextWi = wi.getNextWorkInstruction();
				// A completed WI is passed over if its successor is also completed or the last WI
				// has its own ITV work assignment.
				if (nextWi != null && (nextWi.isWiMoveComplete() || lastWi.getWiItvWorkAssignment() != null)) {
					//The next wi is completed, or the last wi has its own itv wa. less likely to be the master.
					continue;
				}
			}
			masterWi = wi;
			break;
		}

		if (masterWi != null) {
			return masterWi;
		} else {
			//No matching WI found: treat the last one as the master wi.
			return lastWi;
		}
	}

    private static boolean isInboundWiConsiderMoveStage(@NotNull WorkInstruction inWi) {
        // Any stage outside the unladen list, including a null stage, counts as inbound.
        return !UNLADEN_WI_STAGES.contains(inWi.getWiMoveStage());
    }

    public static boolean dispatchedListWisRequiresTzRedecking(List<ValueObject> inWiVoList,
															   QueueServerClass inRequiredTransferType)
			throws BizViolation {
		if (inWiVoList.isEmpty()) {
			return false;
		}
		// A second VO, if present, is the twin.
		boolean dispatchedWiRequiresTzRedecking =
				dispatchedWiRequiresTzRedecking(inWiVoList.get(0), inRequiredTransferType);
		// With twins both must require redecking; extra VOs beyond the second are ignored.
		if (dispatchedWiRequiresTzRedecking && inWiVoList.size() > 1) {
			return dispatchedWiRequiresTzRedecking(inWiVoList.get(1), inRequiredTransferType);
		} else {
			return dispatchedWiRequiresTzRedecking;
		}
	}

	// Take an early out if the value object is null
	private static boolean dispatchedWiRequiresTzRedecking(ValueObject inWiVo,
														   QueueServerClass inRequiredTransferType)
			throws
			BizViolation {
		if (inWiVo == null) {
			return false;
		}
		Boolean dispatchedToChe = (Boolean) inWiVo.getFieldValue(MovesField.WI_EC_STATE_DISPATCH);
		Boolean dispatchedToItv = (Boolean) inWiVo.getFieldValue(MovesField.WI_EC_STATE_ITV_DISPATCH);
		// Both dispatch flags must be present; a VO without them is rejected rather than guessed.
		if (dispatchedToChe == null || dispatchedToItv == null) { // Sanity check, misconfigured data
			throw BizViolation.create(YardPropertyKeys.MISSING_PROPERTY_IN_WI_VO, null, "TZ Decker");
		}

		// Dispatched to neither CHE nor ITV: can be redecked
		if (Boolean.FALSE.equals(dispatchedToChe) && Boolean.FALSE.equals(dispatchedToItv)) {
			return true;
		}

		LocPosition toPos = (LocPosition) inWiVo.getFieldValue(MovesField.WI_POSITION);
		if (toPos == null) { // Sanity check, misconfigured data
			throw BizViolation.create(YardPropertyKeys.MISSING_PROPERTY_IN_WI_VO, null, "TZ Decker");
		}
		// Dispatched moves not decked to a TZ stack may always be redecked.
		if (!toPos.isTransferZone()) {
			return true;
		}
		// Get underlying bin, which should be a stack
		AbstractBin tpBin = toPos.getPosBin();
		if (!AbstractBin.isBinInstanceOf(tpBin, YardStack.class)) {
			return true;
		}

		boolean deckedToRack = toPos.isAsynchronousTp();
		if (deckedToRack) {
			// A move already decked to a rack stays put if synchronous transfer is required, or if
			// asynchronous is required and the CHE was already dispatched.
			if (inRequiredTransferType.isSynchronous()) {
				return false;
			}
			if (inRequiredTransferType.isAsynchronous() && dispatchedToChe) {
				return false;
			}
		}
		return true;
	}

	public static List<ValueObject> createContextValueObjectListForTzDecking(List<WorkInstruction> inWiList,
			boolean inDeckTwins) {
        return createContextValueObjectListForTzDecking(inWiList, inDeckTwins, null);
    }

	/**
	 * For each work instruction the parameters required for decking are set into
	 * a new ValueObject
	 *
	 * @param inWiList
	 * @param inDeckTwins Whether to create value objects for potential twins
     * @param inExpectedInboundDirection the expected in-bound or out-bound direction, otherwise null.
	 * @return
	 */
	public static List<ValueObject> createContextValueObjectListForTzDecking(List<WorkInstruction> inWiList,
			boolean inDeckTwins, Boolean inExpectedInboundDirection) {
        if (inWiList == null) {
            return null;
        }
        IArgoControlManager manager = (IArgoControlManager) Roastery.getBean("controlManager");
		List<ValueObject> listVOs = new ArrayList<>();
		for (WorkInstruction wi : inWiList) {
			WorkInstruction masterWi = getMasterWorkInstruction(wi.getWiUyv(), inExpectedInboundDirection);
			// inbound, we will use the next wi otherwise we use the previous wi

			WorkInstruction craneWi =
					masterWi == null ? null : isItvInboundTransfer(wi.getWiUyv(), inExpectedInboundDirection) ? masterWi.getNextWorkInstruction() :
							masterWi.getPreviousWorkInstruction();
			ValueObject vo = new ValueObject("WorkInstruction");
			vo.setFieldValue(MovesField.WI_GKEY, wi.getPrimaryKey());
			vo.setFieldValue(MovesField.WI_TWIN_WITH, wi.getWiTwinWith());
			vo.setFieldValue(UnitField.WI_UFV_GKEY, wi.getWiUfv().getUfvGkey());
			WiMoveKindEnum moveKind = manager.getEffectiveMoveKind(wi.getWiMoveKind(), wi.getWiToPosition());
			vo.setFieldValue(MovesField.WI_MOVE_KIND, moveKind);
			vo.setFieldValue(UnitField.EQ_BASIC_LENGTH, wi.getWiUfv().getBasicLength());
			vo.setFieldValue(MovesField.POS_BIN, wi.getWiPosition().getPosBin());
			vo.setFieldValue(MovesField.WI_POSITION, wi.getWiPosition());
			// Dispatch state of the crane WI
			vo.setFieldValue(MovesField.WI_EC_STATE_DISPATCH,
					Boolean.valueOf(craneWi != null ? craneWi.getWiEcStateDispatch() : false));
			// ITV dispatch state of the master WI
			vo
					.setFieldValue(MovesField.WI_EC_STATE_ITV_DISPATCH,
							Boolean.valueOf(masterWi != null ? masterWi.getWiEcStateItvDispatch() : false));
			vo.setFieldValue(MovesField.WI_SEQUENCE, wi.getWiSequence());
			vo.setFieldValue(MovesField.WI_WORK_QUEUE, wi.getWiWorkQueue().getPrimaryKey());
			Long wiItvGkey = null;
			if (masterWi != null && masterWi.getWiItvWorkAssignment() != null
					&& masterWi.getWiItvWorkAssignment().isWorkAssignmentIncomplete()) {
				// to ensure ITV status is properly set since it may have a work assignment on it already.
				if (!masterWi.getWiEcStateItvDispatch()) {
					vo.setFieldValue(MovesField.WI_EC_STATE_ITV_DISPATCH, Boolean.valueOf(true));
				}
				Che itvChe = masterWi.getWiItvWorkAssignment().getWorkassignmentChe();
				wiItvGkey = itvChe != null ? itvChe.getCheGkey() : null;
			}
			vo.setFieldValue(MovesCompoundField.WI_ITV_WA_CHE, wiItvGkey);
			PointOfWork thePow = wi.getWiWorkQueue().getWqPowViaWorkShift();
            // An ASC POW or none falls back to the next WI's POW; if that is also ASC or missing,
            // no POW is stored.
            if (thePow == null || isAscPow(thePow)) {
				WorkInstruction nextWi = wi.getNextWorkInstruction();
				if (nextWi != null) {
					thePow = nextWi.getWiWorkQueue().getWqPowViaWorkShift();
				}
				if (thePow == null || isAscPow(thePow)) {
					thePow = null;
				}
            }
            vo.setFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW, thePow != null ? thePow.getPrimaryKey() : null);
			vo.setFieldValue(MovesCompoundField.WI_WQ_ORDER, wi.getWiWorkQueue().getWqOrder());
			String stackingFactor = wi.getWiUfv().getFieldString(InventoryField.UFV_STACKING_FACTOR);
			// A missing stacking factor is stored as an empty string, never null.
			if (stackingFactor == null) {
				stackingFactor = "";
			}

			vo.setFieldValue(InventoryField.UFV_STACKING_FACTOR, stackingFactor);

			// getFieldLong is unboxed here, so a UFV without equipment type throws.
			long equipTypeKey = wi.getWiUfv().getFieldLong(UnitField.UFV_EQUIP_TYPE);
			vo.setFieldValue(UnitField.UFV_EQUIP_TYPE, equipTypeKey);

			Unit unit = wi.getWiUfv().getUfvUnit();
			TankRailTypeEnum tankRailType = (TankRailTypeEnum) wi.getWiUfv().getFieldValue(UnitField.UFV_PRIMARY_EQ_TANK_RAIL_TYPE);
			vo.setFieldValue(UnitField.UFV_PRIMARY_EQ_TANK_RAIL_TYPE, tankRailType);

            vo.setFieldValue(UnitField.UNIT_REQUIRES_POWER, unit.getUnitRequiresPower());


			// Add VO to listVOs
			listVOs.add(vo);

			// Without twin decking only the first WI gets a VO.
			if (!inDeckTwins) {
				break;
			}

		}

		return listVOs;
	}

	public static void setTzDeckingLockForLocPosition(LocPosition inPos) throws BizViolation {
		// Only TZ positions lock, and the lock is on the TZ block name found at level 2.
		if (inPos != null && inPos.isTransferZone()) {
			AbstractBin toBin = inPos.getPosBin();
			if (toBin != null) {
				AbstractBin tz = toBin.findAncestorBinAtLevel(2L);
				if (tz != null) {
					setTzDeckingLock(tz.getAbnName());
				}
			}
		}
	}

	public static void setTzDeckingLockForBin(AbstractBin inPosBin) throws BizViolation {
		if (inPosBin != null) {
			setTzDeckingLock(inPosBin.getAbnName());
		}
	}

	public static void setTzDeckingLockForBlock(StackBlock inBlock) throws BizViolation {
		if (inBlock != null)
			if (getArgoYardUtils().isBlockTransferZone(inBlock)) {
				setTzDeckingLock(inBlock.getAbnName());
			}
	}

	/**
	 * Record a service event for a TZ without Direct Interchange TPs.
	 *
	 * @param inTz The TZ affected by the event condition
	 */
	public static void recordServiceEventForNoDirectExchangeTps(Che inChe, StackBlock inTz) throws BizViolation {
		LOGGER.debug("EC alarm for NO DIC TPs ON");
		EventType eventType = EventType.resolveIEventType(EventEnum.TZ_NO_DIRECT_INTERCHANGE_TPS);
		// Duplicate events for the same CHE and TZ are checked before recording.
		InventoryServicesUtils.recordServiceEventAfterCheckingForDuplicates(inChe, inTz, eventType,
				"TZ " + inTz.getAbnName() + " does not have Direct Interchange TP");
	}

	public static void acknowledgeServiceEventForNoDirectExchangeTps(StackBlock inTz) {
		LOGGER.debug("EC alarm for NO DIC TPs OFF");
		EventType eventType = EventType.resolveIEventType(EventEnum.TZ_NO_DIRECT_INTERCHANGE_TPS);
		IServicesFinder serviceFinder = (IServicesFinder) Roastery.getBean("servicesFinder");
		List<Event> events = serviceFinder.findUnacknowledgedEventByRelatedEntity(inTz.getEntityName(), inTz.getAbnGkey(),
				eventType);
		if (!events.isEmpty()) {
			for (Event event : events) {
				event.updateEventAcknowledged("Via TZ Decker");
			}
			LOGGER.info("Service event for 'No Direct Interchange TPs' is acknowledged as:" + inTz.getAbnName() + " has Direct Interchange TPs");
		}
	}

	/**
	 * Returns the type of fail to deck event logged in various locations
	 *
	 * @param inWi
	 * @return
	 */
	public static EventType getEventTypeForTzDeckerFailToDeck(@NotNull WorkInstruction inWi) {
		// TBD units use their own fail-to-deck event type, so acknowledgement must use the same
		// choice.
		EventEnum event = inWi.isForTbdUnit()
				? EventEnum.TZ_DECKER_FAIL_TO_DECK_TBDU
				: EventEnum.TZ_DECKER_FAIL_TO_DECK;

		return EventType.resolveIEventType(event);
	}

	/**
	 * Acknowledges the unacknowledged FTD service events of the given work instruction.
	 */
	public static void acknowledgeServiceEventForFailToDeck(@NotNull WorkInstruction inWi) {
		LOGGER.trace("Acknowledging FTD service event for " + inWi.describeWi());

		EventType eventType = getEventTypeForTzDeckerFailToDeck(inWi);
		IServicesFinder serviceFinder = (IServicesFinder) Roastery.getBean("servicesFinder");
		List<Event> events = serviceFinder.findUnacknowledgedEventByRelatedEntity(inWi.getEntityName(),
				inWi.getWiGkey(),eventType);

		if (!events.isEmpty()) {
			for (Event event : events) {
				event.updateEventAcknowledged("Via TZ Decker");
				LOGGER.info("Service event " + event + " on " + inWi.describeWi() + " has been acknowledged since TZ decker found a slot.");
			}
		}
	}

	/**
	 * Build a context string about a TZ FTD if possible.
	 *
	 * @param inWi
	 * @param inBlockBin         The naked block bin. The TZ could be associated.
	 * @param inPreferredTZsAndTPs Can be a list of TZ / TPs or TPs
	 * @param inHardTzPreference a flag whether this list is a hard preference set somwhere else, or
	 *                           we've created this list of TZ/TPs ourselves.
	 */
	@NotNull
	public static String getTZContext(@Nullable WorkInstruction inWi, @Nullable AbstractBin inBlockBin, @Nullable List<AbstractBin> inPreferredTZsAndTPs, boolean inHardTzPreference) {
		// Missing input yields a fixed message rather than an exception.
		if (inWi == null || inBlockBin == null) {
			LOGGER.error("Cannot determine TZ context.  wi is null? : " + (inWi == null) + " ,  block bin is null? : "
					+ (inBlockBin == null));
			return "TZ FTD context undetermined.";
		}

		String outMsg = "Unit " + inWi.getWiUfv().getEntityName() + " in WI " + inWi.getEntityName() + " encountered a " +
				"Transfer Zone Fail To Deck\r\n ";
		if (inHardTzPreference) {
			outMsg += " There is a business requirement to deck this move in specific TZ or TPs. ";
			outMsg += buildTZContextString(inPreferredTZsAndTPs,inWi.getWiMoveKind());
		} else {
			outMsg += " All relevant TPs or TZ of the block could be considered ";
			// Create a list of tz bins from the block bin
			List<AbstractBin> toBlockTzs = new ArrayList<AbstractBin>();
			List<TransferZoneAssociation> tzList = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(inBlockBin);
			for (TransferZoneAssociation tz : tzList) {
				toBlockTzs.add(tz.getTzaTransferZoneBin());
			}
			outMsg += buildTZContextString(toBlockTzs, inWi.getWiMoveKind());

		}

		LOGGER.error("FTD TZ Context String for " + inWi.describeWi() + " is : " + outMsg);
		return outMsg;
	}

	/**
	 * Utility method to provide a string describing TZ/TP context
	 *
	 * @param inTZandTps Can receive a list of TZ/TPs bins or a list of TPs bins
	 * @param inMoveKind
	 * @return
	 */
	@NotNull
	private static String buildTZContextString(@Nullable List<AbstractBin> inTZandTps, @Nullable WiMoveKindEnum inMoveKind) {
		String out = "";

		int numberOfTps = 0;
		int numberOfTempBlockedTps = 0;
		int numberOfMenWorkingTps = 0;
		int numberOfTpWithRelevantMoveKind = 0;

		if (inTZandTps == null) {
			out += "No Tps or TZ passed to build context. It cannot be retrieved. ";
		} else if (inMoveKind == null) {
			out += "No move kind passed to build context. It cannot be retrieved. ";
		} else { // both the list and the move kind are not null

            for (AbstractBin bin : inTZandTps) {
				// TZ bins count all their stacks; other bins count as one TP each.
				if (getArgoYardUtils().isBlockTransferZone(bin)) {
                    List<AbstractBin> stacks = bin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
					numberOfTps += stacks.size();
					Map<Serializable, String> map = getStackStatusesForTZ(bin);
					// Men-working and temp-blocked counts come only from stacks that have status
					// rows.
					for (Map.Entry<Serializable, String> entry : map.entrySet()) {
						if (StackStatusUtils.isMenWorking(entry.getValue())) {
							numberOfMenWorkingTps++;
						}
						if (StackStatusUtils.isTempBlocked(entry.getValue())) {
							numberOfTempBlockedTps++;
						}
					}
					// At this point we have all the TPs for a given TZ.

					for (AbstractBin stack : stacks) {
						if (StackStatusUtils.isMoveKindAllowed(stack, inMoveKind)) {
							numberOfTpWithRelevantMoveKind++;
						}
					}

				} else {// It is a TP

					numberOfTps++;
					String tpStackStatus = getStackStatusesForTP(bin);

					if (StackStatusUtils.isMoveKindAllowed(bin, inMoveKind)) {
						numberOfTpWithRelevantMoveKind++;
					}

					// The move kind is counted before this check, so TPs without status still
					// count for move kind.
					if (null == tpStackStatus) {
						LOGGER.debug("No Stack status for bin gkey : " + bin.getPrimaryKey());
						continue;
					}
					if (StackStatusUtils.isMenWorking(tpStackStatus)) {
						numberOfMenWorkingTps++;
					}
					if (StackStatusUtils.isTempBlocked(tpStackStatus)) {
						numberOfTempBlockedTps++;
					}
				}
			}
			if (numberOfTps == 0) {
				out += "\r\nCannot build TZ decker context without TP";
			} else {

				out += "\r\n - Context for decking - \r\n# TPs considered : " + numberOfTps +
						"\r\n# TPs men working : " + numberOfMenWorkingTps + "\r\n# TPs temp blocked : " + numberOfTempBlockedTps +
						"\r\n# TPs with relevant Move Kind : " + numberOfTpWithRelevantMoveKind;
			}
		}
		return out;
	}

	/**
	 * Get StackStatus information from the 'StackStatus' table for the given TZ
	 *
	 * @param inTz
	 * @return map of stack gkey to StackStatus chars
	 */
	@NotNull
	private static Map<Serializable, String> getStackStatusesForTZ(AbstractBin inTz) {
		List<Serializable> stackKeys = getStackKeysForTZ(inTz);
		QueryResult qr = StackStatus.findStackStatusForBins(
				stackKeys.toArray(new Long[stackKeys.size()]),
				ContextHelper.getThreadYardKey());
		Map<Serializable, String> resultMap = new HashMap<Serializable, String>();
		for (int i = 0; i < qr.getTotalResultCount(); i++) {
			resultMap.put((Long) qr.getValue(i, ArgoField.STACKSTATUS_BIN),
					(String) qr.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS));
		}
		return resultMap;
	}

	/**
	 * Retrieve a list of stack keys for the given TZ
	 * @param inTz
	 * @return
	 */
	private static List<Serializable> getStackKeysForTZ(AbstractBin inTz) {
        List<Serializable> stackKeys = new ArrayList<Serializable>();
        List<AbstractBin> stacks = inTz.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		if (stacks != null && !stacks.isEmpty()) {
			for (AbstractBin stack : stacks) {
				stackKeys.add(stack.getPrimaryKey());
			}
			return stackKeys;
		}
		return stackKeys;
	}

	/**
	 * Get StackStatus information from the 'StackStatus' table for the given Transfer Point
	 *
	 * @param inTp
	 * @return the StackStatus chars of the TP, or null if none
	 */
	@Nullable
	private static String getStackStatusesForTP(AbstractBin inTp) {
		Long[] stackArray = {(Long) inTp.getPrimaryKey()};
		QueryResult qr = StackStatus.findStackStatusForBins(
				stackArray,
				ContextHelper.getThreadYardKey());

		if (qr.getTotalResultCount() > 0) {
			return (String) qr.getValue(0, ArgoField.STACKSTATUS_STATUS_CHARS);
		}
		return null;
	}

	/**
	 * Checks if the Transfer zone is a grounded one
	 *
	 * @param inTransferZoneBin
	 * @return true if it is a grounded TZ.
	 */
	public static boolean isGroundedTz(AbstractBin inTransferZoneBin) {
		if (AbstractBin.isBinInstanceOf(inTransferZoneBin, AbstractYardBlock.class) &&
                AbstractYardBlock.downcast(inTransferZoneBin).isTransferZoneBlock()) {
			boolean isGrounded = true;
			//All stacks in the TZ must be grounded in order for the TZ to be considered grounded.
            List<AbstractBin> stacks = inTransferZoneBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
			QueryResult stackStatusesQR = YardStack.getStackStatusCharsForBins(stacks,
					ContextHelper.getThreadYard().getYrdGkey());
			// Stacks without a status row are ignored, so a TZ with no rows at all counts as
			// grounded.
			for (int i = 0; i < stackStatusesQR.getTotalResultCount(); i++) {
				String ssChars = (String) stackStatusesQR.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS);
				if (!StackStatusUtils.isTpTransferTypeGrounded(ssChars)) {
					isGrounded = false;
				}

			}
			return isGrounded;
		}
		return false;
	}

	private static void setTzDeckingLock(String inTzName) throws BizViolation {
		Logger theLogger = Logger.getLogger(TransferZoneDeckerUtils.class);
		theLogger.debug("Trying to Acquire Lock for Transfer Zone [" + inTzName + "]");
		// The lock is keyed by TZ name, so all callers for the same TZ share it.
		ArgoLockProvider.setLock(LockTypeEnum.TZ_DECKING, inTzName);
		theLogger.debug("Acquired Lock for Transfer Zone [" + inTzName + "]");
	}

    private static void debugLogMasterWi(WorkInstruction inWi, Boolean inExpectedInboundDirection) {
        if (LOGGER.isDebugEnabled()) {
            if (inWi == null) {
                LOGGER.debug("debugLogMasterWi: inWi=null");
                return;
            }
			WorkInstruction masterWi = getMasterWorkInstruction(inWi.getWiUyv(), inExpectedInboundDirection);
			if (masterWi == null) {
				LOGGER.debug("Detected Master WI=null for " + inWi.getWiUfv().getPrimaryEqId());
			} else {
				LOGGER.debug("Detected Master WI " + masterWi.describeWi() + " Move stage " + masterWi.getWiMoveStage());
			}
		}
	}

	/**
	 * Check whether a section of our straddle TZ has both synchronous and asynchronous usable TPs
	 *
	 * @param inTZ
	 * @param inWiMoveKind
	 * @return
	 */
	public static boolean tzHasMixedTransferTypeLanes(@NotNull StackBlock inTZ,
			@NotNull WiMoveKindEnum inWiMoveKind) {
		if (inTZ == null)
			return false;
		// Only straddle TZs can have mixed lanes.
		if (!YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(inTZ.getAyblkBlockType()))
			return false;

        List<AbstractBin> theTPs = inTZ.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
        List<Serializable> tpKeyList = theTPs.stream().map(AbstractBinHbr::getAbnGkey).collect(Collectors.toList());

		Serializable yardKey = ContextHelper.getThreadYardKey();
		Map<Serializable, StackStatusData> stackStatusMap = populateStackStatusData(theTPs);
		Map<Serializable, Boolean> currentMoveKindAllowedMap = getCurrentMoveKindAllowedMapForBins(tpKeyList,
				yardKey, inWiMoveKind);

		//Group the TP keys by the section that the TP belongs to
		Map<Serializable, List<Serializable>> sectionMap = getStacksDistributionBySections(theTPs);

        for (Map.Entry<Serializable, List<Serializable>> entry : sectionMap.entrySet()) {
            List<Serializable> stackKeys = entry.getValue();
            boolean sectionContainsBothTransferTypes = transferPointListContainsBothTransferTypes(stackKeys, stackStatusMap,
                    currentMoveKindAllowedMap);
            if (sectionContainsBothTransferTypes) {
                return true;
            }
        }
		return false;
	}

	/**
	 * Map each stack with a MoveKindAllowed record to whether the given move kind is allowed on it.
	 *
	 * @param inStackKeyList
	 * @param inYardGkey
	 * @param inWiMoveKind
	 * @return
	 */
	private static Map<Serializable, Boolean> getCurrentMoveKindAllowedMapForBins(@NotNull List<Serializable> inStackKeyList,
			@NotNull Serializable inYardGkey, @NotNull WiMoveKindEnum inWiMoveKind) {

		QueryResult qrMka = MoveKindAllowed.findMoveKindAllowedForBins(inStackKeyList.toArray(new Long[inStackKeyList.size()]), inYardGkey);
		Map<Serializable, Boolean> moveKindAllowedMap = new HashMap<>();
		for (int i = 0; i < qrMka.getTotalResultCount(); i++) {
			Serializable stackKey = (Serializable) qrMka.getValue(i, ArgoField.MOVEKINDALLOWED_BIN);
			String mkaString = (String) qrMka.getValue(i, ArgoField.MOVEKINDALLOWED_MOVE_KINDS);
			// Stacks without a move-kind record stay out of the map and are treated as disallowing
			// the move kind.
			if (mkaString != null) {
				Boolean mkAllowed = StackStatusUtils.isMoveKindAllowed(inWiMoveKind, mkaString);
				moveKindAllowedMap.put(stackKey, mkAllowed);
			}
		}
		return moveKindAllowedMap;
	}

	/**
	 * Group the stack keys by their section gkey
	 *
	 * @param inStacks
	 * @return
	 */
	private static Map<Serializable, List<Serializable>> getStacksDistributionBySections(@NotNull List<AbstractBin> inStacks) {
		Map<Serializable, List<Serializable>> sectionMap = new HashMap<>();
		for (AbstractBin stack : inStacks) {
			AbstractBin section = stack.getAbnParentBin();
			if (section != null) {
				List<Serializable> stackKeys = sectionMap.get(section.getAbnGkey());
				if (stackKeys == null) {
					stackKeys = new ArrayList<>();
					sectionMap.put(section.getAbnGkey(), stackKeys);
				}
				stackKeys.add(stack.getAbnGkey());
			}
		}
		return sectionMap;
	}

	private static boolean transferPointListContainsBothTransferTypes(List<Serializable> inTpGKeys,
			Map<Serializable, StackStatusData> inStackStatusMap,
			Map<Serializable, Boolean> inMoveKindAllowedMap) {

		boolean foundSynchronous = false;
		boolean foundAsynchronous = false;

		for (Serializable tpKey : inTpGKeys) {
			StackStatusData stackStatusData = inStackStatusMap.get(tpKey);
			if (stackStatusData != null) {
				boolean isAsynchronous = stackStatusData.isAsyncTP();
				boolean isTempBlock = stackStatusData.isTempBlock();
				boolean isMenWorking = stackStatusData.isMenWorking();

				//Temporarily blocked and stacks with workers on them are not going to be used,
				//so they should be invisible here
				if (isTempBlock || isMenWorking)
					continue;

				//The move kind must be allowed on the tp
				Boolean mkAllowed = inMoveKindAllowedMap.get(tpKey);
				if (!Boolean.TRUE.equals(mkAllowed))
					continue;
				
				if (isAsynchronous)
					foundAsynchronous = true;
				else
					foundSynchronous = true;

				//If we have now found both asynchronous and synchronous TPs
				if (foundAsynchronous && foundSynchronous) {
					return true;
				}
			}
		}
		return false;
	}

    public static DeckingHistory createTzDeckingHistoryRecord(@NotNull UnitFacilityVisit inUfv,
															  @NotNull LocPosition inPosition,
															  long inTotalScore,
                                                              @NotNull List<ChosenSlot> inChosenSlots,
															  @NotNull QueueJob.JobUrgency inUrgency) {
        // No chosen slot means no history record and null is returned.
        if (inChosenSlots.isEmpty()) {
            return null;
        }
        ChosenSlot sClot = inChosenSlots.get(0);
		Yard yard = ContextHelper.getThreadYard();
        UnitYardVisit uyv = inUfv.getUyvForYard(yard);
        // Penalties and alternatives from all chosen slots go into the first slot's details before
        // they are read.
        sClot.addPenaltiesAndAlternativeSlotsToDeckingDetails(inChosenSlots);
		Map<String, Object> detailsMap = sClot.getDeckingDetailsMap();
		if (detailsMap != null)
			detailsMap.put(DeckingDetailsFieldsEnum.URGENCY.getKey(), inUrgency);
        return DeckingHistory.create(uyv, ArgoUtils.timeNow(), sClot.getDeckingType().getKey(),
				ClusterNodeUtils.getUniqueConstantNodeName(), yard, inPosition,
				Long.valueOf(inTotalScore), Long.valueOf(sClot.getExecutionTime()), detailsMap, DeckingHistoryRecordPhaseEnum.SELECTED);
    }

	/**
	 * Will find the first chosen slots that has non-empty list, and return it. Empty list may
	 * exist as the value for all servers.
	 *
	 * @param inScce
	 * @return
	 */
	@NotNull
	public static List<ChosenSlot> getChosenSlotsWithDeckingHistoryData(@NotNull SlotChoiceCompletionEvent inScce) {
		Map<Serializable, List<ChosenSlot>> csMap = inScce.getChosenSlotMap();
		// Map iteration order decides which non-empty list is returned when several exist.
		for (List<ChosenSlot> slots : csMap.values()) {
			if (slots != null && !slots.isEmpty()) {
				return slots;
			}
		}
		return new ArrayList<>();
	}

    public static List<StackBlock> getListOfTransferZones(List<TransferZoneAssociation> inTzaList) {
		List<StackBlock> allTZs = new ArrayList<>();
		for (TransferZoneAssociation association : inTzaList) {
			AbstractBin tzBin = association.getTzaTransferZoneBin();
			if (AbstractBin.isBinInstanceOf(tzBin, StackBlock.class)) {
				StackBlock tz = StackBlock.downcast(tzBin);
				allTZs.add(tz);
			}
		}
		return allTZs;
	}

	/**
	 * Checks the control manager preference for an ascending lane order. Returns true for having an ascending order.
	 * @return
	 */
	public static boolean isAscendingLaneOrderPreferred() {
		IArgoControlManager manager = (IArgoControlManager) Roastery.getBean("controlManager");
		return manager.isAscendingLaneOrderPreferred();
	}
	
	@NotNull
	private static IArgoYardUtils getArgoYardUtils() {
		return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
	}

	/**
	 * Job steps in which an ITV or CHE is already carrying the unit toward its drop.
	 */
	private static final List<CheJobStepStateEnum> LADEN_UNDERWAY_JOB_STEPS = Arrays.asList(
			CheJobStepStateEnum.TOROWTODROPCNTR,
			CheJobStepStateEnum.ATROWTODROPCNTR,
			CheJobStepStateEnum.TOSHIPTODROPCNTR,
			CheJobStepStateEnum.ATSHIPTODROPCNTR,
			CheJobStepStateEnum.TORAILTODROPCNTR,
			CheJobStepStateEnum.ATRAILTODROPCNTR,
			CheJobStepStateEnum.ATPARALLELBUFFER,
			CheJobStepStateEnum.REPOSITIONING,
			CheJobStepStateEnum.LADENTOROW,
			CheJobStepStateEnum.LADENATROW
			);

	private static final List<WiMoveStageEnum> LADEN_UNDERWAY_MOVE_STAGES = Arrays.asList(
			WiMoveStageEnum.CARRY_UNDERWAY,
			WiMoveStageEnum.CARRY_COMPLETE,
			WiMoveStageEnum.FETCH_UNDERWAY,
			WiMoveStageEnum.PUT_UNDERWAY
			);

	/**
	 * Stages treated as not yet laden; FETCH_UNDERWAY also appears among the laden underway
	 * stages.
	 */
	private static final List<WiMoveStageEnum> UNLADEN_WI_STAGES = Arrays.asList(
			WiMoveStageEnum.PLANNED,
			WiMoveStageEnum.FETCH_UNDERWAY,
			WiMoveStageEnum.CARRY_READY
	);

	public static List<WiMoveStageEnum> getUnladenWiStages() {
		return UNLADEN_WI_STAGES;
	}

	private static final Logger LOGGER = Logger.getLogger(TransferZoneDeckerUtils.class);

}
