/*
 * Orders transfer-zone claim occupants against one target stack and one unit yard visit, both
 * fixed at construction; each occupant is first resolved to its unit yard visit through
 * TransferClaimHelper. compare ranks occupants in this order: whether an automated-CHE dispatch is
 * underway or the whole move chain is complete, then whether the occupant's UFV bin lies in the
 * stack's transfer-zone lane, then a tie-break. The tie-break uses the rack transfer type when
 * both are dispatched, or the AGV's last known lane and then a match on the constructor's UYV key
 * when neither is. Every call reads move chains, work assignments and CHE positions afresh, so
 * results depend on the state at call time.
 */
package com.talbero.yard.business;

import com.talbero.argo.business.atoms.WaMovePurposeEnum;
import com.talbero.argo.business.atoms.WaStatusEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.TransferZoneDeckerUtils;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatefulTransferClaimComparator implements Comparator<IPositionable> {

	/**
	 * -- constructor - limited code here
	 *
	 * @param inStackGkey the id value of target stack we will want to determine if there is an associated dispatch underway or already complete
	 * @param inUyvGkey the UYV that will use this transfer zone, must not be null
	 */
	public StatefulTransferClaimComparator(@NotNull Serializable inStackGkey, @NotNull Serializable inUyvGkey) {
		// The stack key feeds every lane check; the UYV key is used only in the final tie-break
		// inside compare.
		_stackGkey = inStackGkey;
		_uyvGkey = inUyvGkey;
	}

	@Override
	public int compare(IPositionable inPos1, IPositionable inPos2) {
		// Each side is evaluated on its own; a negative result puts inPos1 earlier.
		boolean pos1Dispatch = determineIfDispatchUnderwayOrJustCompleteFor(inPos1);
		boolean pos2Dispatch = determineIfDispatchUnderwayOrJustCompleteFor(inPos2);
		LOGGER.debug("Dispatch underway or just complete for " + inPos1 + " ? " + pos1Dispatch);
		LOGGER.debug("Dispatch underway or just complete for " + inPos2 + " ? " + pos2Dispatch);

		boolean ufvInSameLaneAsDispatchPosPos1 = isUfvInSameLane(inPos1);
		boolean ufvInSameLaneAsDispatchPosPos2 = isUfvInSameLane(inPos2);
		LOGGER.debug("UFV in same lane for dispatch " + inPos1 + " ? " + ufvInSameLaneAsDispatchPosPos1);
		LOGGER.debug("UFV in same lane for dispatch " + inPos2 + " ? " + ufvInSameLaneAsDispatchPosPos2);
		
		boolean agvInSameLaneAsDispatchPosPos1 = isAgvInSameLane(inPos1);
		boolean agvInSameLaneAsDispatchPosPos2 = isAgvInSameLane(inPos2);
		LOGGER.debug("AGV in same lane for dispatch " + inPos1 + " ? " + agvInSameLaneAsDispatchPosPos1);
		LOGGER.debug("AGV in same lane for dispatch " + inPos2 + " ? " + agvInSameLaneAsDispatchPosPos2);
		
		int ret = 0;
		// Dispatched or complete occupants sort first: for example, pos1 true and pos2 false gives
		// -1.
		if (pos1Dispatch != pos2Dispatch) {
			ret = pos1Dispatch ? -1 : 1;
		} else if (ufvInSameLaneAsDispatchPosPos1 != ufvInSameLaneAsDispatchPosPos2) {
			if (pos1Dispatch) {
				ret = ufvInSameLaneAsDispatchPosPos1 ? 1 : -1;
			} else {
				ret = ufvInSameLaneAsDispatchPosPos1 ? -1 : 1;
			}
		} else {
			//Both positions are dispatched or both are not dispatched
			LOGGER.debug("Dispatch & UFV conditions are the same ... attempting to break the tie");
			// Both are dispatched and their UFV lane flags match, so a rack transfer type sorts
			// after a non-rack one and equal types give 0.
			if (pos1Dispatch) {
				LOGGER.debug("Both are dispatched : using Transfer Type comparison");
				boolean isPos1Rack = isRack(inPos1);
				boolean isPos2Rack = isRack(inPos2);
				if (isPos1Rack != isPos2Rack) {
					LOGGER.debug("Both are dispatched and neither UFV is not in lane yet: using the DIC as the active claim");
					ret = isPos1Rack ? 1 : -1;
				} else {
					LOGGER.debug("Default claim sorting condition : sorting order is equal");
				}
			} else {
				// Neither is dispatched and both UFV flags are equal, so when both UFVs are
				// already in the lane the result stays 0.
				if (!ufvInSameLaneAsDispatchPosPos1) {
					//Both not dispatched and both UFVs not in lane yet -> we fall back to AGV last known position comparisons
					LOGGER.debug("Both are not dispatched and both UFVs are not in lane yet: falling back to AGV last known position comparisons!");

					// An occupant whose AGV was last seen in the stack's lane goes first.
					if (agvInSameLaneAsDispatchPosPos1 != agvInSameLaneAsDispatchPosPos2) {
						ret = agvInSameLaneAsDispatchPosPos1 ? -1 : 1;
					} else {
						//TP lane is free and there are only pending dispatches for it
						LOGGER.debug("TP lane is free and there are only pending dispatches for it: prefer the current dispatch");
						// pos1 is checked first: if its UYV key equals the constructor's, the
						// result is -1 without looking at pos2; if neither matches, the result is
						// 0.
						boolean isPos1BeingDispatched = _uyvGkey.equals(getUyvFor(inPos1).getUyvGkey());
						boolean isPos2BeingDispatched = _uyvGkey.equals(getUyvFor(inPos2).getUyvGkey());
						ret = isPos1BeingDispatched ? -1 : isPos2BeingDispatched ? 1 : 0;
					}
				} else {
					LOGGER.debug("Default claim sorting condition : sorting order is equal");
				}
			}
		}

		return ret;
	}

	/**
	 * Get the 'master' WI for the UnitYardVisit from the UYV claim positionable
	 */
	@Nullable
	protected WorkInstruction findItvInstruction(@NotNull IPositionable inIPositionable) {
		// The master work instruction may be null; getPositionableItvLastKnownPosBinGkey treats
		// that as no AGV position.
		UnitYardVisit uyv = TransferClaimHelper.getUyvFor(inIPositionable);
		return TransferZoneDeckerUtils.getMasterWorkInstruction(uyv);
	}

	@NotNull
	protected UnitYardVisit getUyvFor(@NotNull IPositionable inIPositionable) {
		return TransferClaimHelper.getUyvFor(inIPositionable);
	}

	protected Serializable getPositionableUfvPosBinGkey(@NotNull IPositionable inOccupant) {
		return TransferClaimHelper.getPositionableUfvPosBinGkey(inOccupant);
	}

	protected boolean isRack(@NotNull IPositionable inIPositionable) {
		return TransferClaimHelper.isRack(inIPositionable);
	}



	/**
	 * Passes true so that a chain whose work instructions are all dispatch-complete also counts as
	 * dispatched.
	 */
	public boolean determineIfDispatchUnderwayOrJustCompleteFor(@NotNull IPositionable inIPositionable) {

		//The items being sorted are not UYVs, so their associated UYV is inferred from them
		UnitYardVisit uyv = getUyvFor(inIPositionable);

		return isAnyOfUyvIncompleteInstructionsDispatchedOrAllComplete(uyv, true);
	}

	/**
	 * With the flag false, the result is true only when some work instruction is dispatched.
	 */
	private static boolean isAnyOfUyvIncompleteInstructionsDispatchedOrAllComplete(@NotNull UnitYardVisit inUyv, boolean inIncludeCompleteMoveChains) {
		int completed = 0;
		List<WorkInstruction> moveChain = inUyv.getSortedMoveChain();
		// An occupant with no planned moves never counts as dispatched, so it sorts after any
		// dispatched one.
		if (moveChain.isEmpty()) {
			LOGGER.debug("no moves planned yet for " + inUyv);
			return false;
		}
		LOGGER.debug("Examining WI move chain for " + inUyv);
		for (WorkInstruction wi : moveChain) {
			LOGGER.debug("Candidate WI : " + wi.describeWiInclDispatchStateInfo());
			// The dispatched check runs before the complete check and returns at the first hit.
			// Only work instructions that are not dispatched can add to the completed count.
			if (isWiDispatched(wi)) {
				LOGGER.debug("Candidate WI : " + wi.describeWiInclDispatchStateInfo() + " is dispatched");
				return true;
			} else if (isWiDispatchComplete(wi)) {
				LOGGER.debug("Candidate WI : " + wi.describeWiInclDispatchStateInfo() + " has dispatch complete");
				++completed;
			}
		}
		
		// Example: a chain of 3 with 2 completed and none dispatched gives false; with all 3
		// completed it gives true.
		if (inIncludeCompleteMoveChains) {
			LOGGER.debug("Move chain is complete ? " + (completed == moveChain.size()));
			return completed == moveChain.size();
		} else {
		    LOGGER.debug("No dispatches or move chain complete - returning false");
			return false; //Dispatch must not be underway
		}
	}

	private static boolean isWiDispatched(@NotNull WorkInstruction inWi) {
		boolean dispatched = false;
		WorkAssignment wa = getWorkAssignmentIfDispatchedForAutomatedChe(inWi);
		if (wa != null) {
			// A work assignment counts as dispatched only when it is incomplete, past
			// PENDING_DISPATCH, and its move purpose is not one of those listed in isIntrastack.
			dispatched = wa.isWorkAssignmentIncomplete()
					&& !WaStatusEnum.PENDING_DISPATCH.equals(wa.getWorkassignmentStatusEnum())
					&& !isIntrastack(wa.getWorkassignmentMovePurposeEnum());
		}

		if (dispatched) {
			LOGGER.debug("Candidate WI has some dispatch state set : " + inWi.describeWiInclDispatchStateInfo());
		}

		return dispatched;
	}

	/**
	 * Work assignments with any of these six move purposes never count as dispatched.
	 */
	private static boolean isIntrastack(WaMovePurposeEnum inMovePurpose) {
		return WaMovePurposeEnum.SPLIT_INTRASTACK.equals(inMovePurpose) ||
				WaMovePurposeEnum.REHANDLE.equals(inMovePurpose) ||
				WaMovePurposeEnum.PREPOSITION.equals(inMovePurpose) ||
				WaMovePurposeEnum.INTRASTACK.equals(inMovePurpose) ||
				WaMovePurposeEnum.HOUSEKEEPING.equals(inMovePurpose) ||
				WaMovePurposeEnum.ASC_UNORDERED.equals(inMovePurpose);
	}

	private static boolean isWiDispatchComplete(@NotNull WorkInstruction inWi) {
		boolean dispatchComplete = false;
		final WorkAssignment wa = getWorkAssignmentIfDispatchedForAutomatedChe(inWi);

		if (wa != null) {
			// Only the COMPLETED status counts; other finished states leave this false.
			dispatchComplete = WaStatusEnum.COMPLETED.equals(wa.getWorkassignmentStatusEnum());
		}

		if (dispatchComplete) {
			LOGGER.debug("Candidate WI has dispatches completed : " + inWi.describeWiInclDispatchStateInfo());
		}

		return dispatchComplete;
	}

	@Nullable
	private static WorkAssignment getWorkAssignmentIfDispatchedForAutomatedChe(@NotNull WorkInstruction inWi) {
		// The ITV-dispatch flag chooses between the ITV and its work assignment and the CHE and
		// its work assignment. A work assignment is returned only when its CHE is automated, so
		// work on a non-automated CHE is neither dispatched nor complete here.
		final boolean wiItvDispatch = inWi.getWiEcStateItvDispatch();
		final Che che = wiItvDispatch ? inWi.getWiItv() : inWi.getWiChe();
		final WorkAssignment wa = wiItvDispatch ? inWi.getWiItvWorkAssignment() : inWi.getWiCheWorkAssignment();

		if (che != null && che.isAutomatedChe() && wa != null) {
			return wa;
		}

		return null;
	}
	
	/**
	 * @param inOccupant - the sortable item at hand, possible UFV, job, job placeholder
	 * @return true if the UFV for the inputted inOccupant (the UFV or its associated job or job's place holder UFV)
	 * 		ufv is in the same transfer zone lane as the specified stack
	 */

	public boolean isUfvInSameLane(@NotNull IPositionable inOccupant) {
		// Checks against the stack given at construction.
		return isUfvInSameLane(inOccupant, _stackGkey);
	}
	
	private boolean isUfvInSameLane(@NotNull IPositionable inOccupant, @NotNull Serializable inStackGkey) {
		boolean ufvIsInSameLane = false;
		// A missing UFV bin leaves the result false.
		Serializable ufvBinGkey = getPositionableUfvPosBinGkey(inOccupant);
		if (ufvBinGkey != null) {
			ufvIsInSameLane = YardStack.isStackInSameTzLane(inStackGkey, ufvBinGkey);
		}
		return ufvIsInSameLane;
	}

	public boolean isAgvInSameLane(@NotNull IPositionable inOccupant) {
		return isAgvInSameLane(inOccupant, _stackGkey);
	}
	
	private boolean isAgvInSameLane(@NotNull IPositionable inOccupant, @NotNull Serializable inStackGkey) {
		boolean agvIsInSameLane = false;
		// A null at any step of the lookup means the AGV is treated as not in the lane.
		Serializable cheLastKnownPosBinGkey = getPositionableItvLastKnownPosBinGkey(inOccupant);
		if (cheLastKnownPosBinGkey != null) {
			return YardStack.isStackInSameTzLane(inStackGkey, cheLastKnownPosBinGkey);
		} else {
			return agvIsInSameLane;
		}
	}

	@Nullable
	private Serializable getPositionableItvLastKnownPosBinGkey(@NotNull IPositionable inOccupant) {
		// Follows the master work instruction, then its ITV work assignment, then that
		// assignment's CHE, and reads the CHE's last known position.
		final WorkInstruction itvWi = findItvInstruction(inOccupant);
		final WorkAssignment itvWa = itvWi == null ? null : itvWi.getWiItvWorkAssignment();
		if (itvWa == null) {
			LOGGER.debug("Problem determining if AGV in the same lane for " + inOccupant + " : itvWa was null");
			return null;
		}
		
		final Che itvChe = itvWa.getWorkassignmentChe();
		if (itvChe == null) {
			LOGGER.debug("Problem determining if AGV in the same lane for " + inOccupant + " : itvChe was null");
			return null;
		}
		
		// A finished assignment gives null, so an AGV that has completed this work is not counted
		// as being in the lane.
		if (itvWa.isWorkAssignmentFinished()){
			LOGGER.debug("Determined associated itvWa for ITV Che " + itvChe + " and " + inOccupant + " was already finished");
			return null;
		}
		final LocPosition lastKnownPos = itvChe.getCheLastKnownLocPos();
		if (lastKnownPos == null) {
			LOGGER.debug("Problem determining if AGV in the same lane for " + inOccupant + " : last known pos was null");
			return null;
		}
		LOGGER.debug("Determined last known pos for ITV Che " + itvChe + " related to positionable " + inOccupant + " to be " + lastKnownPos);

		// A position without a bin gives null rather than failing.
		final Serializable cheLastKnownPosBinGkey = lastKnownPos.getPosBin() == null ? null : lastKnownPos.getPosBin().getAbnGkey();
		return cheLastKnownPosBinGkey;
	}

	/**
	 * Both keys are final and set only in the constructor, so one instance always compares against
	 * the same stack and UYV.
	 */
	final Serializable _stackGkey;
	final Serializable _uyvGkey;

	private final static Logger LOGGER = Logger.getLogger(StatefulTransferClaimComparator.class);
	
}
