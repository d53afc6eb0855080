/*
 * Decides, for yard stow checks, whether another unit's move that is already dispatched to an ASC
 * crane targets the requested stack or a stack near it. validateContainerAndPositionSuitability
 * passes a non-empty request list to validateStowPositions, and the two other interface methods
 * always throw. isAscWorkInstructionDispatchedForStack searches twice. It first searches the
 * adjacent stacks that YardUtils returns. If the subclass's shouldCheckOverhangees allows it, it
 * then searches hanger-side stacks, weighing each move's nominal length class against its row
 * distance. Subclasses supply only that hook and share the static LOGGER.
 */
package com.talbero.yard.business.stow;

import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses must implement shouldCheckOverhangees, which decides whether the second,
 * overhang-based search runs at all.
 */
public abstract class BaseAscBlockStowageValidator implements IYardStowValidator {

	@Override
	public void validateContainerAndPositionSuitability(List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame) {

		// An empty list returns early with a warning, so validateStowPositions is never called
		// with no requests.
		if (inRequestList.isEmpty()) {
			LOGGER.warn("Placement check request list is empty; return without further execution.");
			return;
		}

		validateStowPositions(null, inRequestList, inTimeFrame);
	}

	@Override
	public BizViolation validateYardStow(UnitFacilityVisit inUfv, String inPosSlotWithTier, TimeFrame inTimeFrame) {
		// Always logs and throws NotImplementedException, so a subclass that needs single-unit
		// validation must override this method.
		LOGGER.error("validateYardStow(UnitFacilityVisit, String, TimeFrame): not implemented");
		throw new NotImplementedException(getClass().getName() + ".validateStowPositions()");
	}

	@Override
	public List<StowValidationRequest> findSuitableStowPositions(UnitFacilityVisit inUfv, List<StowValidationRequest> inRequestList,
																 TimeFrame inTimeFrame) {

		// Always throws as well, so a subclass must override this method before any caller
		// searches for positions.
		LOGGER.error("findSuitableStowPositions(): not implemented");
		throw new NotImplementedException(getClass().getName() + ".findSuitableStowPositions()");
	}


	/**
	 * For overhang moves in normal mode we need to consider the corresponding nominal length of an move. And its destination.
	 */
	protected boolean isAscWorkInstructionDispatchedForStack(StowValidationRequest inStowValidationRequest, Serializable inUfvGkey) {
		// check ASC dispatched Work Instructions for a particular block/stack
		LOGGER.debug("Calling isAscWorkInstructionDispatchedForStack (destination)for StowValidationRequest [" +
				inStowValidationRequest + "] and stack gkey [" + inStowValidationRequest.getSvrBinGkey() + "]");
		// The list is built as a new ArrayList because the method later clears it and refills it
		// with the hanger stacks.
		List<Serializable> stackGkeys = new ArrayList<Serializable>();
		stackGkeys.addAll(YardUtils.getAdjacentYardStacksGkeysForUnitContext(inStowValidationRequest, (Long) inStowValidationRequest.getSvrBinGkey()));
		if (stackGkeys.isEmpty()) {
			return false;
		}
		LOGGER.debug("stackGkeys [" + stackGkeys + "]");

		// The first query loads only the dispatch flag and the work assignment, because these are
		// all that isPositionableValidDispatchToStacks reads when no overhang check is asked.
		MetafieldIdList posFields = new MetafieldIdList();
		posFields.add(MovesField.WI_EC_STATE_DISPATCH);
		posFields.add(MovesField.WI_CHE_WORK_ASSIGNMENT);

		IYardInventoryFinder finder = (IYardInventoryFinder)
				Roastery.getBean("yardInventoryFinder");
		List<IPositionable> posList = finder.findVisiblePositionablesForYardStacks(
				stackGkeys, TimeFrame.COMPOSITE, posFields);

		LOGGER.debug("Positionables for stack [" + posList + "]");
		// Positionables of the unit being stowed are skipped, so the unit's own move never counts
		// against itself.
		for (IPositionable pos : posList) {
			if (inUfvGkey.equals(pos.getUfvGkey())) {
				continue;
			}
			// The first qualifying move ends the search with true.
			if (isPositionableValidDispatchToStacks(pos, inUfvGkey, false, null))
				return true;
		}
		// If Move Position is on Non-Hanger stack like Adjacent Hanger Stack.
		// 1. Find Hanger Stack from request position.
		// 2. Find Adjacent positionables information ,from Yard Modelling.
		// 3. Loop through and check if move positionable is with in range with equipLength.
		if (!shouldCheckOverhangees()) {
			// With overhang checks switched off, only moves found in the first pass can make the
			// result true.
			return false;
		}
		// If no stack is found for the request's bin gkey, there is nothing to measure row
		// distances from, so the result is false.
		YardStack requestStack = (YardStack) YardStack.hydrate(inStowValidationRequest.getSvrBinGkey());
		if (requestStack == null) {
			return false;
		}
		// Get adjacent stacks map of gkey and row distance from current stack (1 or 2).
		Map<Serializable, Long> overhangingStacksMap = getHangerStacksMap(requestStack, YardUtils.yardRespectsPartialOverhang());

		// The adjacent stacks were already checked, so the list is replaced by the hanger stacks
		// and is not merged with them.
		stackGkeys.clear();
		stackGkeys.addAll(overhangingStacksMap.keySet());

		if (stackGkeys.isEmpty()) {
			return false;
		}
		// Nominal length and bin are added to the same field list, so the second query also
		// carries the fields that checkForOverhang and the map lookup need.
		posFields.add(UnitField.UNIT_PRIMARY_EQ_NOMINAL_LENGTH);
		posFields.add(MovesCompoundField.WI_POS_BIN);

		posList = finder.findVisiblePositionablesForYardStacks(stackGkeys, TimeFrame.COMPOSITE, posFields);

		LOGGER.debug("Positionables for adjacent stacks [" + posList + "]");
		for (IPositionable pos : posList) {
			if (inUfvGkey.equals(pos.getUfvGkey())) {
				continue;
			}
			// The move's bin is used as a key into the hanger map. A bin that is not a key yields
			// a null distance, and checkForOverhang then accepts a 40-foot class move.
			Long posBin = (Long) pos.getValueObject().getFieldLong(MovesCompoundField.WI_POS_BIN);
			Long rowDistanceFromBaseStack = overhangingStacksMap.get(posBin);
			if (isPositionableValidDispatchToStacks(pos, inUfvGkey, true, rowDistanceFromBaseStack))
				return true;
		}
		return false;
	}

	/**
	 * This method will validate if inPos positionable confirms to following court, then it will return "true".
	 * 1. Positionable is in range ie. valid, FOR irrespective of its equipLength.
	 * 2. ASC move.
	 * 3. is Positionable dispatched.
	 */
	private boolean isPositionableValidDispatchToStacks(IPositionable inPos, Serializable inUfvGkey,
														boolean inNeedCheckOverhanging,
														@Nullable Long inRowDistanceFromCurrentStack) {
		// This repeats the caller's self-skip, so the method stays correct when it is called on
		// its own.
		if (inUfvGkey.equals(inPos.getUfvGkey())) {
			return false;
		}
		if (inPos.isWorkInstruction()) {
			// For a work instruction, the flag and the assignment key come from the loaded fields.
			// A missing assignment key means no CHE can hold the move.
			Boolean isDispatched = (Boolean)inPos.getValueObject().getFieldValue(MovesField.WI_EC_STATE_DISPATCH);
			Long waGkey = (Long) inPos.getValueObject().getFieldValue(MovesField.WI_CHE_WORK_ASSIGNMENT);
			if (waGkey == null) {
				return false;
			}

			// The lookup may find nothing. isMoveDispatchedToAsc treats a null assignment as not
			// dispatched.
			WorkAssignment wa = (WorkAssignment) HibernateApi.getInstance().get(WorkAssignment.class, waGkey);
			LOGGER.debug("pos [" + inPos + "] has isDispatched flag [" + isDispatched + "]");

			if (isMoveDispatchedToAsc(isDispatched, wa)) {
				boolean isValid = checkForOverhang(inPos, inNeedCheckOverhanging, inRowDistanceFromCurrentStack);

				if (isValid) {
					LOGGER.debug("isAscWorkInstructionDispatchedForStack=true: isWi=true; wi gkey=" + inPos.toString());

					return true;
				}
			}

		} else if (inPos.isUfv()) {
			// For a unit visit, only its next work instruction is examined. A visit without one
			// never counts.
			Serializable ufvGkey = inPos.getUfvGkey();
			UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
			if (ufv != null) {
				WorkInstruction wi = ufv.getNextWorkInstruction();

				if (wi != null) {
					Boolean isDispatched = wi.getWiEcStateDispatch();
					WorkAssignment wa = wi.getWiCheWorkAssignment();
					LOGGER.debug("wi for UFV [" + wi.describeWi() + "] has isDispatched flag [" + isDispatched + "]");

					if (isMoveDispatchedToAsc(isDispatched, wa)) {
						boolean isValid = checkForOverhang(inPos, inNeedCheckOverhanging, inRowDistanceFromCurrentStack);
						if (isValid) {
							LOGGER.debug("isAscWorkInstructionDispatchedForStack=true: isUfv=true; wi gkey=" + wi.describeWi());
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Maps each hanger-side stack gkey to a row distance capped at 2. For example, with the
	 * current row at 5, row 7 gives |5-7|=2 and maps to 2, while row 6 gives 1. Any difference
	 * below 2, including 0, maps to 1.
	 */
	private Map<Serializable, Long> getHangerStacksMap(YardStack inStack, boolean inYardHasPartialOverhang) {
		Map<Serializable, Long> stackKeysMap = new HashMap<Serializable, Long>();
		Long owningBlockGkey = inStack.getFieldLong(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY);
		StackBlock block = StackBlock.hydrate(owningBlockGkey);

		IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
		// A straddle block takes its neighbours from columns, and any other block takes them from
		// rows. In both cases the stack's column index is passed.
		boolean isStraddleBlock = yardUtils.isBlockStraddleBlock(block);
		// get stack section slots on the hanger side
		Long[] sectionIndices = inStack.getHangerSectionIndices(inYardHasPartialOverhang, isStraddleBlock);
		Serializable[] allStackKeys = isStraddleBlock ? YardStack.getAdjacentStacksInColumns(owningBlockGkey, sectionIndices, inStack.getAstColIndex()) :
				YardStack.getAdjacentStacksInRows(owningBlockGkey, sectionIndices, inStack.getAstColIndex());

		long curRow = inStack.getFieldLong(BlockCompoundField.AST_ROW_INDEX);
		for (Serializable stackKey : allStackKeys) {
			YardStack aStack = (YardStack) YardStack.hydrate(stackKey);
			long rowIndex = aStack.getFieldLong(BlockCompoundField.AST_ROW_INDEX);
			long rowDist = Math.abs(curRow - rowIndex) >= 2 ? 2 : 1;
			stackKeysMap.put(stackKey, rowDist);
		}
		return stackKeysMap;
	}

	/**
	 * Can return true, if a move is dispatched to ASC.
	 */
	private boolean isMoveDispatchedToAsc(@Nullable Boolean inEcStateDispatchFlag, @Nullable WorkAssignment inCheWorkAssignment) {
		// A null flag and FALSE are treated alike, so only an explicit TRUE goes on.
		if (inEcStateDispatchFlag == null || Boolean.FALSE.equals(inEcStateDispatchFlag)) {
			return false;
		}

		if (inCheWorkAssignment == null) {
			return false;
		}

		Che asc = inCheWorkAssignment.getWorkassignmentChe();
		if (asc == null) {
			return false;
		}

		// The move counts only when the assigned CHE is of kind ASC. Other crane kinds never block
		// the stack.
		return CheKindEnum.ASC.equals(asc.getCheKindEnum());
	}

	private boolean checkForOverhang(IPositionable inPos, boolean inNeedCheckOverhanging, @Nullable Long inRowDistanceFromCurrentStack) {
		// Without an overhang check, every move is valid regardless of its length or distance.
		boolean isValid = true;
		if (inNeedCheckOverhanging) {
			EquipNominalLengthEnum dispatchedMoveNominalLength = (EquipNominalLengthEnum)
					inPos.getValueObject().getFieldValue(UnitField.UNIT_PRIMARY_EQ_NOMINAL_LENGTH);
			EquipNominalLengthEnum correspondingNominalLength = getCorrespondingNominalLength(dispatchedMoveNominalLength);

			// A 45' class move always counts; a 40' class move only from the next row; shorter moves never.
			if (!EquipNominalLengthEnum.NOM45.equals(correspondingNominalLength)) {
				if (!EquipNominalLengthEnum.NOM40.equals(correspondingNominalLength)) {
					isValid = false;
				}
				// Example: a 30-foot unit maps to NOM40, so it is rejected at distance 2 and
				// accepted at distance 1 or with a null distance.
				if (EquipNominalLengthEnum.NOM40.equals(correspondingNominalLength) &&
						inRowDistanceFromCurrentStack != null && inRowDistanceFromCurrentStack > 1) {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * Return the corresponding nominal length (45, 40 or 20) for the given nominal length.
	 */
	private EquipNominalLengthEnum getCorrespondingNominalLength(@NotNull EquipNominalLengthEnum inNominalLength) {
		// 45, 48 and 53 map to NOM45, and 24, 30 and 40 map to NOM40. Any other value maps to
		// NOM20, which checkForOverhang always rejects. This includes a null length, because
		// equals on a constant returns false for null.
		if (EquipNominalLengthEnum.NOM45.equals(inNominalLength) || EquipNominalLengthEnum.NOM48.equals(inNominalLength) ||
				EquipNominalLengthEnum.NOM53.equals(inNominalLength)) {
			return EquipNominalLengthEnum.NOM45;
		}
		if (EquipNominalLengthEnum.NOM24.equals(inNominalLength) || EquipNominalLengthEnum.NOM30.equals(inNominalLength) ||
				EquipNominalLengthEnum.NOM40.equals(inNominalLength)) {
			return EquipNominalLengthEnum.NOM40;
		}
		return EquipNominalLengthEnum.NOM20;
	}

	/**
	 * Hook that gates the hanger-stack pass of isAscWorkInstructionDispatchedForStack.
	 */
	protected abstract boolean shouldCheckOverhangees();

	/**
	 * A single static logger, protected so that subclasses log under this class's name.
	 */
	protected static final Logger LOGGER = Logger.getLogger(BaseAscBlockStowageValidator.class);
}
