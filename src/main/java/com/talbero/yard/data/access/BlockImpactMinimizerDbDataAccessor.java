package com.talbero.yard.data.access;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.movetime.IWiMoveTimePredicateProvider;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.AbstractBinHbr;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.business.YardBinInventoryQueryManager;
import com.talbero.yard.business.adjustment.BlockImpactMinimizerServiceUtils;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.data.DeckingBlockTzLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Retrieve DataToEvaluate data from the DB
 *
 */
public class BlockImpactMinimizerDbDataAccessor extends AbstractYardDbDataAccessor implements IBlockImpactMinimizerDataAccessor
{
	/**
	 * Retrieve valueHolders for active CheZones for the given blocks.
	 * 
	 * @param inBlockNames - List<String> of Block names.
	 * @return active {@link com.talbero.argo.business.xps.model.CheZone} ValueHolders
	 */
	@Override
	public List<ValueHolder> getActiveCheZones (@NotNull List<String> inBlockNames)
	{
		final CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
		ct.report("CT: DB DataAccessor::getActiveCheZones - Getting ActiveCheZones start");

		// Only zones the control manager reports as active for these block names are returned; an
		// empty name list yields an empty result rather than an error.
		IArgoControlManager argoControlManager = (IArgoControlManager)Roastery.getBean("controlManager");
		List<CheZone> cheZones = argoControlManager.findActiveCheZonesForBlocks(inBlockNames);

		// Each CheZone is flattened to just these fields, so consumers can read gkey, CHE id, row
		// and column bounds and block without touching the entity.
		MetafieldIdList mfList = new MetafieldIdList();
		mfList.add(ArgoField.CHEZONE_GKEY);
		mfList.add(ArgoField.CHEZONE_CHE_ID);
		mfList.add(ArgoField.CHEZONE_ORD_FIRST_ROW);
		mfList.add(ArgoField.CHEZONE_ORD_LAST_ROW);
		mfList.add(ArgoField.CHEZONE_ORD_FIRST_COLUMN);
		mfList.add(ArgoField.CHEZONE_ORD_LAST_COLUMN);
		mfList.add(ArgoField.CHEZONE_SEL_BLOCK);

		List<ValueHolder> vhList = new ArrayList<>();
		for (CheZone cheZone : cheZones)
		{
			ValueObject vao = cheZone.getValueObject(mfList);
			vhList.add(vao);
		}

		ct.report("CT: DB - DataAccessor::getActiveCheZones - Getting ActiveCheZones end");

		return vhList;
	}

	/**
	 * Given a set of position keys pointing to either a {@link WorkInstruction} FROM position or a {@link UnitFacilityVisit} last known position,
	 * calculate the number of rehandles from each of them to the top of the stack and return the position key together with the number of rehandles
	 * and the tier.
	 *
	 * @param inPosKeys - Set of {@link UnitFacilityVisit} or {@link WorkInstruction} position keys.
	 * @param inPositionType - Type of positions passed in, either {@link WorkInstruction} FROM positions or {@link UnitFacilityVisit} LocPositions.
	 * @return Map from the Serializable position key to an Integer[] containing the number of moves to the top of the stack
	 * 		   from that position and the position's tier.
	 */
	@Override
	@NotNull
	public Map<Serializable, Integer[]> getMapOfWiToRehandlesAndTier(@NotNull Set<Serializable> inPosKeys,
																	 IPositionable.PositionType inPositionType)
	{
		// Timing is logged at DEBUG only when the call exceeds CODE_TIMER_THRESHOLD milliseconds.
		final CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG, CODE_TIMER_THRESHOLD);
		ct.report("CT: DB DataAccessor::getMapOfWiToRehandlesAndTier - Getting MapOfWiToRehandlesAndTier start");

		Map<Serializable, Integer[]> posToNumberRehandles = new HashMap<>();
		// Any other position type gives an empty map rather than an exception, so callers must
		// treat a missing key as "not computed".
		if (inPositionType != IPositionable.PositionType.WORK_INSTRUCTION &&
				inPositionType != IPositionable.PositionType.UNIT_FACILITY_VISIT)
		{
			LOGGER.error("getMapOfWiToRehandlesAndTier: Invalid Position type " + inPositionType);
			return posToNumberRehandles;
		}

		// Keys that cannot be resolved to an entity, a position, a yard stack or a positive tier
		// are logged and left out of the map, so the result can hold fewer entries than inPosKeys.
		for (Serializable posKey : inPosKeys)
		{
			LocPosition locPos = null;

			if (inPositionType == IPositionable.PositionType.WORK_INSTRUCTION)
			{
				WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, posKey);
				if (wi == null)
				{
					LOGGER.error(String.format("Unable to find Work Instruction for gKey %s", posKey));
					continue;
				}
				locPos = wi.getWiFromPosition();
				if (locPos == null)
				{
					LOGGER.error(String.format("WorkInstruction %s FROM position is null", posKey));
					continue;
				}
			}
			else
			{
				UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, posKey);
				if (ufv == null)
				{
					LOGGER.error(String.format("Unable to find UFV for gKey %s", posKey));
					continue;
				}
				locPos = ufv.getUfvLastKnownPosition();
				if (locPos == null)
				{
					LOGGER.error(String.format("UFV %s position is null", posKey));
					continue;
				}
			}

			// Get the position stack bin, so we can get the number of rehandle moves to the top of the stack.
			AbstractBin posBin = locPos.getPosBin();
			// Rehandles only make sense inside a yard stack; positions in any other bin type have
			// no stack top to count from.
			if (!AbstractBin.isBinInstanceOf(posBin, YardStack.class))
			{
				if (inPositionType == IPositionable.PositionType.WORK_INSTRUCTION)
				{
					LOGGER.error(String.format("WorkInstruction %s FROM position is not a YardStack", posKey));
				}
				else
				{
					LOGGER.error(String.format("UFV %s position is not a YardStack", posKey));
				}
				continue;
			}

			Long stackKey = posBin.getAbnGkey();
			Long curTier = locPos.getPosTier();
			// A null or zero tier cannot be counted from, so it is treated as an unknown tier.
			if (curTier != null &&  curTier > 0)
			{
				IYardInventoryFinder inventoryFinder = (IYardInventoryFinder)Roastery.getBean("yardInventoryFinder");
				// The top tier is read from current inventory, not from planned moves.
				long topTier = inventoryFinder.getTopOccupiedTierInStackForUnitFacilityVisit(stackKey, TimeFrame.CURRENT);
				// Rehandles are the units sitting above this one, for example top tier 5 and
				// current tier 3 give 2 moves. If this unit is itself the top the result is 0.
				int numberRehandles = (int)(topTier - curTier);
				// Index 0 holds the rehandle count and index 1 the tier; callers rely on this
				// order.
				Integer[] rehandleAndTier = {numberRehandles, curTier.intValue()};
				posToNumberRehandles.put(posKey, rehandleAndTier);
			}
			else
			{
				if (inPositionType == IPositionable.PositionType.WORK_INSTRUCTION)
				{
					LOGGER.error(String.format("Unable to find tier for WI FROM position %s", posKey));
				}
				else
				{
					LOGGER.error(String.format("Unable to find tier for UFV position %s", posKey));
				}
			}
		}

		ct.report("CT: DB DataAccessor::getMapOfWiToRehandlesAndTier - Getting MapOfWiToRehandlesAndTier end");

		return posToNumberRehandles;
	}

	/**
	 * Get list of planned WI Value Holders of WiMoveKindEnum.VeslLoad planned from any of the passed in blocks from between specified offset times.
	 *
	 * @param inBlocks                     list of YardBlocks
	 * @param inStartOffsetFromNowSecs     start time offset from (system) now to start looking for
	 * @param inEndOffsetFromNowSecs       end time offset from (system) now to end looking for
	 * @return list of WI ValueHolder of WiMoveKindEnum.VeslLoad WIs
	 */
	@Override
	@NotNull
	public List<ValueHolder> getWiValuesPlannedFromYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
															  long inStartOffsetFromNowSecs,
															  long inEndOffsetFromNowSecs)
	{
		// Load WIs are found by their FROM bins, because the units leave the given blocks.
		return getWiPlannedInYardBlocks(inBlocks, WiMoveKindEnum.VeslLoad,
				YardBinInventoryQueryManager::getWorkInstructionPlannedFromBinsDq, inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
	}

	/**
	 * Get list of planned WI Value Holders to any of the passed in blocks from between the specified offset times.
	 *
	 * @param inBlocks                 list of YardBlocks
	 * @param inStartOffsetFromNowSecs start time offset from (system) now to start looking for
	 * @param inEndOffsetFromNowSecs   end time offset from (system) now to end looking for
	 * @return list of WI ValueHolder of WiMoveKindEnum.VeslDisch WIs
	 */
	@Override
	@NotNull
	public List<ValueHolder> getWiValuesPlannedToYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
															  long inStartOffsetFromNowSecs,
															  long inEndOffsetFromNowSecs)
	{
		// Discharge WIs are found by their TO bins, because the units arrive in the given blocks.
		return getWiPlannedInYardBlocks(inBlocks, WiMoveKindEnum.VeslDisch,
				PositionableQueryManager::getWorkInstructionPlannedToBinsDq, inStartOffsetFromNowSecs, inEndOffsetFromNowSecs);
	}

	/**
	 * Get the {@link StackInfo} for the stack of a {@link UnitFacilityVisit}'s or {@link WorkInstruction}'s position.
	 *
	 * @param inPosKey     - {@link WorkInstruction} or {@link UnitFacilityVisit} Serializable position key
	 * @param inPosType    - {@link WorkInstruction} FROM position or {@link UnitFacilityVisit } LocPosition with inPosKey
	 * @return the {@link StackInfo} with block name, gkey, row index, column index and name of the stack, or null if it cannot be determined
	 */
	@Override
	@Nullable
	public StackInfo getUnitStackInfo(@NotNull Long inPosKey, IPositionable.PositionType inPosType)
	{
		LocPosition pos;

		// Only UFV and WI keys are understood; a null or any other type returns null.
		if (IPositionable.PositionType.UNIT_FACILITY_VISIT.equals(inPosType))
		{
			UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, inPosKey);
			if (ufv == null)
			{
				LOGGER.error(String.format("getUnitStackInfo: Unable to find UFV for key %d", inPosKey));
				return null;
			}
			pos = ufv.getUfvLastKnownPosition();
			if (pos == null)
			{
				LOGGER.error(String.format("UFV %s position is null", inPosKey));
				return null;
			}
		}
		else if (IPositionable.PositionType.WORK_INSTRUCTION.equals(inPosType))
		{
			WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, inPosKey);
			if (wi == null)
			{
				LOGGER.error(String.format("getUnitStackInfo: Unable to find WI for key %d", inPosKey));
				return null;
			}
			pos = wi.getWiFromPosition();
			if (pos == null)
			{
				LOGGER.error(String.format("WI %s FROM position is null", inPosKey));
				return null;
			}
		}
		else
		{
			LOGGER.error("getUnitStackInfo: Wrong PositionType or null" + inPosType);
			return null;
		}

		AbstractBin bin = pos.getPosBin();
		if (!AbstractBin.isBinInstanceOf(bin, YardStack.class))
		{
			LOGGER.error("getUnitStackInfo: Position is not YardStack" + inPosType);
			return null;
		}

		// The block is taken as the section's parent bin, and the row index comes from the
		// section, not the stack.
		YardStack stack = YardStack.downcast(bin);
		YardSection section = stack.getYardSection();
		AbstractBin block = section.getAbnParentBin();
		StackInfo stackInfo = new StackInfo();

		stackInfo.setBlockName(block.getAbnName());
		stackInfo.setGKey(stack.getPrimaryKey());
		stackInfo.setRowIndex(section.getAsnRowIndex());
		stackInfo.setColumnIndex(stack.getAstColIndex());
		stackInfo.setName(stack.getAbnName());

		return stackInfo;
	}

	/**
	 * Returns the status characters of the given stack in the current thread's yard. If no status is found, returns null.
	 * 
	 * @param inStackGkey yardStack Gkey
	 * @return string of characters indicating the stack statuses, or null
	 */
	@Override
	public String findStackStatusString(Long inStackGkey)
	{
		Long[] stackArray = { inStackGkey };

		// The lookup is scoped to the yard of the current thread, so the same stack gkey may yield
		// nothing under another yard context.
		QueryResult qr = StackStatus.findStackStatusForBins(stackArray, ContextHelper.getThreadYardKey());

		// Only the first row is used if more than one status is returned.
		if (qr.getTotalResultCount() > 0)
		{
			return (String)qr.getValue(0, ArgoField.STACKSTATUS_STATUS_CHARS);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns true if men are working at any stack between/including the waterside and the given stack's row in the given stack's block.
	 *
	 * @param inStackInfo - {@link StackInfo} of the stack to check from.
	 * @return - True if men are working at any of those stacks
	 */
	@Override
	public boolean areMenWorkingBetweenStackAndWaterside(StackInfo inStackInfo)
	{
		// Lookup failures answer false, so a missing stack or block reads as "no men working" and
		// never blocks the caller.
		YardStack stack = YardStack.hydrate(inStackInfo.getGKey());
		if (stack == null)
		{
			LOGGER.error("areMenWorkingBetweenStackAndWaterside: Unable to find stack for gKey " + inStackInfo.getGKey());
			return false;
		}

		AbstractBin block = stack.getOwningBlock();
		if (block == null)
		{
			LOGGER.error("areMenWorkingBetweenStackAndWaterside: Unable to find block for stack " + stack.getAbnName());
			return false;
		}

		DeckingBlockTzLocation tzLocation = getBlockTzLocation(block);
		// A block with a side transfer zone is never reported as having men working.
		if (tzLocation.doesHaveSideTz())
		{
			return false;
		}

		// Get all stacks between the requested row and the row at the wharf.
		List<AbstractBin> blockStackList = block.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		// Which end of the block faces the wharf decides whether lower or higher row indexes lie
		// between this row and the waterside.
		List<AbstractBin> stacksToWsList = blockStackList.stream().filter(aStack -> isStackBetweenRowAndWs(aStack, inStackInfo.getRowIndex(),
				tzLocation.isLowRowAtWs())).collect(Collectors.toList());

		// Convert the list of AbstractBins to list of Long GKeys.
		List<Long> stackKeyList = stacksToWsList.stream().map(s -> s.getAbnGkey()).collect(Collectors.toList());
		Long[] stackArray = stackKeyList.toArray(new Long[stackKeyList.size()]);

		// Get the stack status for all stacks between the requested row and the row at the wharf.
		QueryResult qr = StackStatus.findStackStatusForBins(stackArray, ContextHelper.getThreadYardKey());

		// Loop through the results until we find a stack status that indicates that men are working.
		for (int i = 0; i < qr.getTotalResultCount(); i++)
		{
			String stackStatusString = (String)qr.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS);
			if (StackStatusUtils.isMenWorking(stackStatusString))
			{
				return true;
			}

		}

		return false;
	}

	/**
	 * Helper method to get WI's for {@link WiMoveKindEnum} for the specified blocks between the times specified.
	 *
	 * @param inBlocks                 list of yard blocks
	 * @param inWiMoveKind             the {@link WiMoveKindEnum} we are looking for in WI's under the blocks
	 * @param inGetWiPlannedDq         function for generating the {@link WorkInstruction} {@link DomainQuery} for the block gkeys
	 * @param inStartOffsetFromNowSecs start time offset from (system) now to start looking for
	 * @param inEndOffsetFromNowSecs end time offset from (system) now to end looking for
	 * @return list of WI ValueHolders, ordered by move time
	 */
	@NotNull
	private static List<ValueHolder> getWiPlannedInYardBlocks(@NotNull List<AbstractYardBlock> inBlocks,
															  @NotNull WiMoveKindEnum inWiMoveKind,
															  @NotNull BiFunction<List<Serializable>, Boolean, DomainQuery> inGetWiPlannedDq,
															  long inStartOffsetFromNowSecs,
															  long inEndOffsetFromNowSecs)
	{
		IWiMoveTimePredicateProvider moveTimePredicateProvider = (IWiMoveTimePredicateProvider)Roastery.getBean("wiMoveTimePredicateProvider");

		// Only the block gkeys are passed to the query builder, which matches bins under those
		// blocks.
		List<Serializable> blockGkeys = inBlocks.stream().map(AbstractBinHbr::getAbnGkey).collect(Collectors.toList());

		// The false argument is passed unchanged to the supplied query builder.
		DomainQuery dq = inGetWiPlannedDq.apply(blockGkeys, false);
		// The composite time frame widens the search beyond current WIs before the move kind and
		// move time window narrow it.
		PositionableQueryManager.decorateWiDqForTimeFrame(dq, TimeFrame.COMPOSITE);
		dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, inWiMoveKind))
				.addDqPredicate(moveTimePredicateProvider.getWiMoveTimeInRangePredicate(inStartOffsetFromNowSecs, inEndOffsetFromNowSecs))
				.setOrderings(Collections.singletonList(Ordering.asc(moveTimePredicateProvider.getWiMoveTimeFieldForOrdering())));

		List<WorkInstruction> wiList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// The value objects carry only the fields in the shared WI metafield list.
		MetafieldIdList mfList = BlockImpactMinimizerServiceUtils.getWiMetafieldList();

		List<ValueHolder> vhList = new ArrayList<>();
		for (WorkInstruction wi : wiList)
		{
			ValueObject vao = wi.getValueObject(mfList);
			vhList.add(vao);
		}

		return vhList;
	}

	/**
	 * Helper function to determine if given stack's row is between the passed in row and the wharf.
	 *
	 * @param inStackBin - Stack bin to validate.
	 * @param inRow      - row index used for determining the side.
	 * @param inLowRowAtWs - True if low row index is closer to wharf. Otherwise false.
	 * @return true if stack is between requested row and wharf, false otherwise.
	 */
	private static boolean isStackBetweenRowAndWs(@NotNull AbstractBin inStackBin,
												  long inRow,
												  boolean inLowRowAtWs)
	{
		Long stackRow = inStackBin.getFieldLong(BlockCompoundField.AST_ROW_INDEX);

		// Stacks without a row index are never counted as lying between the row and the wharf.
		if (stackRow == null)
		{
			return false;
		}
		else if (inLowRowAtWs)
		{
			// The comparison is inclusive, so a stack in the same row as inRow counts as between.
			return stackRow <= inRow;
		}
		else
		{
			return stackRow >= inRow;
		}
	}

	private final static long CODE_TIMER_THRESHOLD = 100L;

	private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerDbDataAccessor.class);
}
