package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.stow.IYardStowValidator;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class IntraBlockDeckerSolver {

	public IntraBlockDeckerSolver(Serializable inDeckingCntrKey, EquipBasicLengthEnum inDeckingUfvBasicLen,
	                              TimeFrame inDeckingFrame, StackInfo[] inStackInfos, 
								 ArrayList<SectionInfo> inSectionInfos, long inDeckingRangeMinRow, long inDeckingRangeMaxRow,
                              long inDeckingRangeBlockMinRow, long inDeckingRangeBlockMaxRow,
								 Collection<Serializable> inExcludedStacks, boolean inDeckingIsRehandle, DumpItCloseData inDumpItCloseData,
                              double inCheMaxLiftOverHeight,  boolean inHasSideTZ, boolean inLowRowsAtWS,
                              String inDeckingUfvNextPlanPosName, LocTypeEnum inDeckingContainerOutboundMode, double inDeckingContainerWeight,
                              double inDeckingContainerHeightCm, Date inDeckingContainerMoveTime,
                              String inDeckingUfvStackingFactor, boolean inDeckingUfvIsEmpty, boolean inDeckingUfvIsReefer,
                              Map<Serializable, Date> inMoveTimesForFetchWIs) {

		_deckingCntrKey = inDeckingCntrKey;
		_deckingUfvBasicLen = inDeckingUfvBasicLen;
        _deckingFrame = inDeckingFrame;
        _deckingRangeMinRow = inDeckingRangeMinRow;
        _deckingRangeMaxRow = inDeckingRangeMaxRow;

        _deckingRangeBlockMinRow = inDeckingRangeBlockMinRow;
        _deckingRangeBlockMaxRow = inDeckingRangeBlockMaxRow;

        _excludedStacks = inExcludedStacks;
        _deckingIsRehandle = inDeckingIsRehandle;

        _dumpItCloseData = inDumpItCloseData;       
        _cheMaxLiftOverHeight = inCheMaxLiftOverHeight;
		_stackInfos = inStackInfos;
        _sectionInfos = inSectionInfos;

        _hasSideTZ = inHasSideTZ; 
        _lowRowsAtWS = inLowRowsAtWS;

        _deckingUfvNextPlanPosName = inDeckingUfvNextPlanPosName;
        _deckingContainerOutboundMode = inDeckingContainerOutboundMode;
        _deckingContainerWeight = inDeckingContainerWeight;
        _deckingContainerHeightCm = inDeckingContainerHeightCm;
        _deckingContainerMoveTime = inDeckingContainerMoveTime;

        _deckingUfvStackingFactor = inDeckingUfvStackingFactor;
        _deckingUfvIsEmpty = inDeckingUfvIsEmpty;
        _deckingUfvIsReefer = inDeckingUfvIsReefer;

        _moveTimesForFetchWIs = inMoveTimesForFetchWIs;
	}

	public SlotChoiceCompletionEvent executeDecking() {

        // Section scores are cached by row index for one run only; clearing them here keeps row
        // penalties from a previous call out of this one.
        _sectionScores = new HashMap<Long, Long>();
		// The starting event acts as the "nothing chosen yet" sentinel; shouldUpdateOptimalSlot
		// treats a score of Long.MAX_VALUE as replaceable, so any assessed stack, even an unusable
		// one, replaces it.
		SlotChoiceCompletionEvent theOptimalSCCE = new SlotChoiceCompletionEvent(true);

               //TODO : move into caller??
        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();

        // Only stacks whose row index lies inside the inclusive range [_deckingRangeMinRow,
        // _deckingRangeMaxRow] are offered for validation; a null exclusion collection means
        // nothing is excluded.
        for (StackInfo stackInfo : _stackInfos) {
            if ((stackInfo.getRowIndex() >= _deckingRangeMinRow) && (stackInfo.getRowIndex() <= _deckingRangeMaxRow)) {
                // skip excluded stacks
                if (_excludedStacks == null || !_excludedStacks.contains(stackInfo.getGKey())) {
                    // The request targets the first free tier, one above the current top tier; a
                    // stack topped at tier 3 is validated for tier 4.
                    StowValidationRequest request = new StowValidationRequest(stackInfo.getGKey(), stackInfo.getTopTier() + 1l);
                    requestList.add(request);
                }
            }
        }


        IYardStowValidator theYardStowValidator = (IYardStowValidator) PortalApplicationContext.getBean("yardStowValidator");
        // The unit is loaded once per decking run and handed to the stow validator together with
        // every candidate request, so validation happens in one batch rather than per stack.
        UnitFacilityVisit theUfv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, _deckingCntrKey);
        List<StowValidationRequest> resultList = theYardStowValidator.findSuitableStowPositions(theUfv, requestList, _deckingFrame);



        // The same row range filter is applied again here; excluded stacks need no check because
        // they were never sent, so they cannot appear in the result list.
        for (StackInfo stackInfo : _stackInfos) {

            if ((stackInfo.getRowIndex() >= _deckingRangeMinRow) && (stackInfo.getRowIndex() <= _deckingRangeMaxRow)) {

				//if there was a validation fail, don't continue
                if (isStackInValidationRequestList(stackInfo.getGKey(), resultList)) {

                    SlotChoiceCompletionEvent stackSCCE = assessYardStack(stackInfo);

                    // Stacks are visited in array order, so when scores tie outside the
                    // dump-it-close case the earlier stack is kept because the comparison is
                    // strictly less than.
                    if (shouldUpdateOptimalSlot(stackSCCE, theOptimalSCCE)) {
						theOptimalSCCE = stackSCCE;
					}

				}
			}
		}

		return theOptimalSCCE;
	}   

	public SlotChoiceCompletionEvent assessYardStack(  @NotNull StackInfo inStackInfo) {

        // The logger level is forced to TRACE for the assessment and must be restored on every
        // return path, which is why each early return resets it before returning.
        Level previousLevel = LOGGER.getLevel();
        //get all the top-most positionables stacked in inStackInfo, inStackInfo is never stacked empty
        List<IPositionable> positionables = inStackInfo.getPositionables();  // DO NOT STORE BEYOND THIS SCOPE, BECAUSE THEY ARE HIBERNATE ENTITIES
        long tierToDeck = inStackInfo.getTopTier() + 1l;
        String tierToDeckName = new Long(tierToDeck).toString();
        BinNameTypeEnum binNameType = LocPosition.getBinNameTypeEnumFromEquipBasicLengthEnum(_deckingUfvBasicLen);
        // The log name uses the alternate stack name unless the basic length maps to the standard
        // bin naming, but the event itself is always built from the standard name.
        String slotToDeckName = BinNameTypeEnum.STANDARD.equals(binNameType) ?
                inStackInfo.getName() + "." + tierToDeckName :
                inStackInfo.getAltName() + "." + tierToDeckName;

        SlotChoiceCompletionEvent theSCCE = new SlotChoiceCompletionEvent(
                                                inStackInfo.getName() + "." + tierToDeck,
                                                inStackInfo.getGKey(),
                                                -1l,
                                                inStackInfo.getRowIndex(),
                                                tierToDeck);

        LOGGER.setLevel(Level.TRACE);
        // A limit of zero or less disables the lift-over check; otherwise stack height plus the
        // container height must not exceed the limit, e.g. 1200 + 290 > 1450 rejects the stack.
        if (_cheMaxLiftOverHeight > 0 && ((inStackInfo.getHeight() + _deckingContainerHeightCm) > _cheMaxLiftOverHeight)) {
            LOGGER.debug("Stack " + slotToDeckName + " Max overheight violation");
            // Long.MAX_VALUE marks a stack as unusable; the comparison in shouldUpdateOptimalSlot
            // relies on this exact value.
            theSCCE.setSlotScore(Long.MAX_VALUE);
            LOGGER.setLevel(previousLevel);
            return theSCCE;
        }

        //check if the slot is hung into, slot must be empty OR have enough room for the planned ufv with at least one empty slot out!
        if (inStackInfo.isHungInto()) {
            LOGGER.debug("Stack " + slotToDeckName + " is 'hung into'");
            theSCCE.setSlotScore(Long.MAX_VALUE);
            LOGGER.setLevel(previousLevel);
            return theSCCE;
        }

        StackInfo.StackCategoryType stackCategoryWeight = StackInfo.StackCategoryType.DEFAULT_CATEGORY;
        StackInfo.StackCategoryType stackCategoryRehandle = StackInfo.StackCategoryType.DEFAULT_CATEGORY;

        //determine the category of the stack
        if(positionables != null){
            for (IPositionable pos : positionables) {
                //get the categories of the pos (ufv) at top
                StackInfo.StackCategoryPair tierCategoryPair = new StackInfo.StackCategoryPair();
                populateCategoriesForUfvAtPos(inStackInfo, pos, tierCategoryPair);

                //take the tier's rehandle category while the stack is at most mixed, otherwise only if it is worse
                if ((stackCategoryRehandle.ordinal() <= StackInfo.StackCategoryType.MIXED_STACK.ordinal()) ||
                        (tierCategoryPair.getRehandleCategory().ordinal() > stackCategoryRehandle.ordinal()))
                    stackCategoryRehandle = tierCategoryPair.getRehandleCategory();

                //keep the worst weight category found so far
                if ((stackCategoryWeight == StackInfo.StackCategoryType.DEFAULT_CATEGORY) ||
                        (tierCategoryPair.getWeightCategory().ordinal() > stackCategoryWeight.ordinal()))
                    stackCategoryWeight = tierCategoryPair.getWeightCategory();
            }
        }

        boolean containerPlannedToThisStack = false;
        if (_deckingUfvNextPlanPosName != null) {
            //check if there is a pln position to this stack
            if(_deckingUfvNextPlanPosName.equals(inStackInfo.getName())) {
                containerPlannedToThisStack = true;
            }
        }

        StackInfo.StackCategoryPair stackCategoryPair = new StackInfo.StackCategoryPair(stackCategoryWeight, stackCategoryRehandle);
        inStackInfo.populateCategoryAndCost(stackCategoryPair, containerPlannedToThisStack);

        long stackCost = inStackInfo.getCategoryCost();

        if (stackCost > 0) {
            LOGGER.debug("Stack " + slotToDeckName + " Category Cost " + stackCost);
        }

       long wastedReeferCost =  DeckingPenalizer.getPenaltyWastedReeferSlot(
                                    _deckingUfvIsReefer,
                                    inStackInfo.getStackStatusString(),
                                    tierToDeck
                                );
        if (wastedReeferCost > 0) {
            LOGGER.debug("Stack " + slotToDeckName + " SLTWSR " + wastedReeferCost);
        }
        // The wasted reefer penalty is added per stack and is not cached, because it depends on
        // the stack status and the tier being decked.
        stackCost += wastedReeferCost;

        if (_sectionScores == null)_sectionScores = new HashMap<Long, Long>();

        // Row penalties depend only on the row index and the fixed decking data, so they are
        // computed once per row and reused for every stack in that row.
        Long sectionScore = _sectionScores.get(inStackInfo.getRowIndex());

        if (sectionScore == null) {
            sectionScore = new Long(0l);
            //Row costs calculated
            if (!_hasSideTZ) {

                double proximityToExit = getProximityToBlockExit(inStackInfo.getRowIndex(), false, false);
                long distanceToBlockExitPenalty = DeckingPenalizer.getDistanceToBlockExitPenalty(proximityToExit, false);

                if (distanceToBlockExitPenalty > 0) {
                    LOGGER.debug("Stack " + slotToDeckName + " TIMDBE " + distanceToBlockExitPenalty);
                }
                sectionScore =  distanceToBlockExitPenalty;
            }

            if (_dumpItCloseData.isDICRequired()) {

                double proximity = getProximityToBlockExit(inStackInfo.getRowIndex(),
                        _dumpItCloseData.isFromWS(), _dumpItCloseData.isFromLS());
                long dicPenalty =  DeckingPenalizer.getDumpItClosePenalty(proximity, _dumpItCloseData.getCheJobCount());

                if (dicPenalty > 0) {
                    LOGGER.debug("Stack " + slotToDeckName + " TIMDFS " + dicPenalty);
                }

                sectionScore = sectionScore + dicPenalty;
            }
            // The cached value is the sum of both row penalties; the stack-specific costs are
            // added afterwards so they never leak into the cache.
            _sectionScores.put(inStackInfo.getRowIndex(), sectionScore);
        }

        stackCost += sectionScore;

        theSCCE.setSlotScore(stackCost);
        LOGGER.debug("Stack " + slotToDeckName + " Total Score " + stackCost);
        LOGGER.setLevel(previousLevel);

        return theSCCE;
    }

    private boolean isStackInValidationRequestList (Serializable inStackGKey, @NotNull List<StowValidationRequest> inValidationResultList) {

        for (StowValidationRequest request : inValidationResultList) {
            if (request.getSvrBinGkey().equals(inStackGKey))
                return true;
        }
        return false;
    }

    private boolean
    shouldUpdateOptimalSlot(SlotChoiceCompletionEvent inCurrentSCCE,
                                     SlotChoiceCompletionEvent inOptimalSCCE) {
        // The sentinel or an unusable optimum is always replaced, even by another unusable stack.
        if( inOptimalSCCE.getSlotScore() == Long.MAX_VALUE){
            return true;
        }

        //handle the special case of by comparing row indices if a dump it close is required and
        // we can get DIC benificial slots using a particalar job
        if (_dumpItCloseData.isDICRequired() &&
                (_dumpItCloseData.isFromWS() || _dumpItCloseData.isFromLS())) {
           boolean saveThis = false;
           // A positive difference means the candidate is cheaper; e.g. optimum 40 and candidate
           // 35 gives 5 and the candidate wins.
           long costDiff = inOptimalSCCE.getSlotScore() - inCurrentSCCE.getSlotScore();

            //if the CHE performing DIC came from the water side
            if (_dumpItCloseData.isFromWS()) {
                // Row order toward the water side flips with _lowRowsAtWS; with low rows at the
                // water side, row 2 is closer than row 5.
                boolean candidateRowCloserToWS = _lowRowsAtWS ?
                        (inCurrentSCCE.getRowIndex() < inOptimalSCCE.getRowIndex()) :
                        (inCurrentSCCE.getRowIndex() > inOptimalSCCE.getRowIndex());

                if (costDiff > 0)
                    saveThis = true;
                else if (costDiff == 0 && candidateRowCloserToWS)
                    saveThis = true;
                //otherwise, leave optimal slot as is
            } else if (_dumpItCloseData.isFromLS()) {

                boolean candidateRowCloserToLS = _lowRowsAtWS ?
                        (inCurrentSCCE.getRowIndex() > inOptimalSCCE.getRowIndex()) :
                        (inCurrentSCCE.getRowIndex() < inOptimalSCCE.getRowIndex());

                if (costDiff > 0)
                    saveThis = true;
                else if (costDiff == 0 && candidateRowCloserToLS)
                    saveThis = true;
                // otherwise, leave optimal slot as is
            } 
            return saveThis;
        }

        // Without a directional dump-it-close, only a strictly lower score replaces the optimum.
        return (inCurrentSCCE.getSlotScore() < inOptimalSCCE.getSlotScore());
    }

    /*
    PERFECT MATCH = This ufv will have no probable or planned rehandles, not even weight based
    PERFECT MATCH HEAVY = This ufv will probably have an undetermined or probable rehandle but not a planned rehandle
    */
    public
    void populateCategoriesForUfvAtPos(@NotNull StackInfo inStackInfo, @NotNull IPositionable inPos, StackInfo.StackCategoryPair inTierCategoryPair) {

        // This value is unboxed in the weight comparisons below, so a unit without a recorded
        // weight is skipped by those comparisons.
        Double ufvContainerWeight = (Double) inPos.getValueObject().getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        Date moveTimeForExisting = null;
        //check if outbound mode is vessel or train, if so consider movement times
        if (LocTypeEnum.VESSEL.equals(_deckingContainerOutboundMode) ||
                (LocTypeEnum.TRAIN.equals(_deckingContainerOutboundMode) && _deckingContainerOutboundMode != null)) {

            if (inStackInfo.getMovesImminentFetch() > 0) {
                //if this ufv that we are filling is already buried with an imminent fetch
                //consider more expensive than a lesser evil, empty within planned fetch
                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_IMMINENT_FETCH);
            } else if (inStackInfo.getMovesFetch() > 0) {

                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_PLANNED_FETCH);

                if (isSameStackingFactor(inPos)) {
                    LocTypeEnum outboundMode = getPositionableOutboundMode(inPos);
                    moveTimeForExisting = getMoveTimeForPositionable(inPos, outboundMode);

                    // A missing move time for the decking container paired with a known time for
                    // the resident unit is treated as a planned-fetch burial, while an unknown
                    // resident time counts as a perfect match.
                    if ((_deckingContainerMoveTime == null) && (moveTimeForExisting == null)) {
                        inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PERFECT_MATCH);
                    } else if ((_deckingContainerMoveTime == null) && (moveTimeForExisting != null)) {
                        inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_PLANNED_FETCH);
                    } else if ((_deckingContainerMoveTime != null) && (moveTimeForExisting == null)) {
                        inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PERFECT_MATCH);
                    } else {
                        //check if our inbound unit needs to move out of the stack before the unit that is
                        //already in the slot
                        if (_deckingContainerMoveTime.before(moveTimeForExisting)
                                || _deckingContainerMoveTime.equals(moveTimeForExisting)) {
                            inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PERFECT_MATCH);
                        } else if (_deckingContainerMoveTime.after(moveTimeForExisting)) {
                            inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_PLANNED_FETCH);
                        } else {
                            //other wise prefer to not put containers with move times in the same bay
                            inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_PLANNED_FETCH);
                        }

                    }

                    //we should check for weight in this case in case of a perfect match situation
                    if (StackInfo.StackCategoryType.PERFECT_MATCH.equals(inTierCategoryPair.getRehandleCategory())) {

                        //if the existing unit is lighter, make note!
                        if (ufvContainerWeight != null && ufvContainerWeight < (1 - WEIGHT_TOLERANCE) * _deckingContainerWeight) {
                            inTierCategoryPair.setWeightCategory(StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY);
                        } else if (ufvContainerWeight != null && ufvContainerWeight > (1 + WEIGHT_TOLERANCE) * _deckingContainerWeight) {
                            inTierCategoryPair.setWeightCategory(StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT);
                        }

                    }
                } // stacking factor not satisfied
            } else if (!getPositionableOutboundMode(inPos).equals(_deckingContainerOutboundMode)) {
                //PROBABLE REHANDLE (NON-GROUPABLE)
                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PROBABLE_REHANDLE);
            } else {  // REST MODE == DEC UFV MODE
                if (isSameStackingFactor(inPos)) {
                    // PERFECT MATCH
                    inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PERFECT_MATCH);
                    //then check for weight
                    //if the existing unit is lighter, make note!
                    if (ufvContainerWeight != null && ufvContainerWeight < (1 - WEIGHT_TOLERANCE) * _deckingContainerWeight) {
                        inTierCategoryPair.setWeightCategory(StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY);
                    } else if (ufvContainerWeight != null && ufvContainerWeight > (1 + WEIGHT_TOLERANCE) * _deckingContainerWeight) {
                        inTierCategoryPair.setWeightCategory(StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT);
                    }
                }  else {
                    // MIXED STACK
                    inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.MIXED_STACK);
                }
            }

        } else {
            // OB MODE IS NOT VESSEL OR TRAIN - WE ARE SOMETHING ELSE
            if (inStackInfo.getMovesImminentFetch() > 0) {
                //if this ufv that we are filling is already buried with an imminent fetch
                //consider more expensive than a lesser evil, empty within planned fetch
                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_IMMINENT_FETCH);
            } else if (inStackInfo.getMovesFetch() > 0) {

                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.BURIED_PLANNED_FETCH);
            } else if (!getPositionableOutboundMode(inPos).equals(_deckingContainerOutboundMode)) {
                //PROBABLE REHANDLE
                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PROBABLE_REHANDLE);
            } else if (!isSameStackingFactor(inPos)) {
                // PROBABLE_REHANDLE
                inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PROBABLE_REHANDLE);
            } else {
                // PERFECT MATCH
                if (_deckingIsRehandle) {
                    inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PERFECT_MATCH);
                } else if (_deckingUfvIsEmpty) {
                    //not sure if this should be a perfect match?
                    inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.PERFECT_MATCH);
                } else {
                    inTierCategoryPair.setRehandleCategory(StackInfo.StackCategoryType.MIXED_STACK);
                }
            }

        }
    }

    private boolean isSameStackingFactor(@NotNull IPositionable inPos) {

        String stkF = inPos.getValueObject().getFieldAsString(InventoryField.UFV_STACKING_FACTOR);
        // A resident unit without a stacking factor never matches, even when the decking container
        // has none either.
        if (stkF != null && stkF.equals(_deckingUfvStackingFactor)) {
            return true;
        }
        return false;
    }




    private static LocTypeEnum getPositionableOutboundMode(@NotNull IPositionable inPos) {
        return (LocTypeEnum)inPos.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
    }

    private Date getMoveTimeForPositionable(@NotNull IPositionable inPos, LocTypeEnum inObMode) {

        // Trucks use the delivery appointment time, vessels use the chain below, and every other
        // mode yields no move time.
        if (LocTypeEnum.VESSEL != inObMode) {

            if(LocTypeEnum.TRUCK == inObMode)
                return inPos.getValueObject().getFieldDate(UnitField.UFV_DLV_TIME_APPNTMNT);

            //don't care fo other outbound modes
            return null;
        }
        Date moveTime = null;
        //for unit with planned fetches, the wi hashmap will hold the best possible move time
        //give priority to these best possible move times
        if (inPos.isUfv() && _moveTimesForFetchWIs.containsKey(inPos.getUfvGkey())) {
           moveTime =  _moveTimesForFetchWIs.get(inPos.getUfvGkey());
            return moveTime;
        }

        // Start of work on the outbound vessel visit is preferred, with the visit ETA as fallback,
        // which may also be null.
        Date eta = inPos.getValueObject().getFieldDate(VVD_TIME_START_WORK);
        if (eta != null) {
            return eta;
        }

        eta = inPos.getValueObject().getFieldDate(UnitField.UFV_INTENDED_OB_CVD_ETA);
        return eta;
    }

    /*
    * return the proximity to block exit
    *
    * */
    public double getProximityToBlockExit(long inCurrentRow, boolean inComingFromWS,
                                          boolean inComingFromLS ) {

        // Block length counts rows inclusively; rows 0 to 9 give a length of 10.
        long blockLength = _deckingRangeBlockMaxRow - _deckingRangeBlockMinRow + 1;
        inCurrentRow = inCurrentRow - _deckingRangeBlockMinRow;

        // The result is a fraction of block length; for a vessel-bound container from the gate
        // with low rows at the water side, row 3 in a 10-row block gives 0.3.
        double relDistFromDest = 0.0f;
        //CHE coming from IO gate
        if (!inComingFromWS && !inComingFromLS) {
            if (_lowRowsAtWS) {
                if (deckingContainerIsBoundWaterSide()) {
                    // low rows are near the water side, for something to be loaded onto a vessel
                    relDistFromDest = inCurrentRow;
                } else if (deckingContainerIsBoundLandSide()) {
                    // high rows are near the land side, for something to be loaded onto a truck or train
                    relDistFromDest = blockLength - inCurrentRow;
                } else
                    relDistFromDest = 0; // no water side or land side destination
            } else {
                if (deckingContainerIsBoundWaterSide()) {
                    // high rows are near the water side, for something to be loaded onto a vessel
                    relDistFromDest = blockLength - inCurrentRow;
                } else if (deckingContainerIsBoundLandSide()) {
                    // low rows are near the land side, for something to be loaded onto a truck or train
                    relDistFromDest = inCurrentRow;
                } else
                    relDistFromDest = 0; // no water side or land side destination
            }
        }
        // CHE coming from the water side or the land side
        else {
            // A crane arriving from one side is measured against that side regardless of the
            // container's destination.
            if (_lowRowsAtWS) {
                //if we are farther away from water side(land side), we have a greater destance to exit point
                if (inComingFromLS) {
                    relDistFromDest = inCurrentRow;
                } else {
                    relDistFromDest = blockLength - inCurrentRow;
                }
            } else {
                if (inComingFromLS) {
                    relDistFromDest = blockLength - inCurrentRow;
                } else {
                    relDistFromDest = inCurrentRow;
                }
            }
        }
        // Guards the division below; a zero length can only come from a maximum row one below the
        // minimum.
        if (blockLength == 0) return 0;

        return ((double) relDistFromDest) / blockLength;

    }

    private boolean deckingContainerIsBoundWaterSide() {

        return LocTypeEnum.VESSEL.equals(_deckingContainerOutboundMode);
    }

    private boolean deckingContainerIsBoundLandSide() {
        return (LocTypeEnum.TRUCK.equals(_deckingContainerOutboundMode) ||
                LocTypeEnum.TRAIN.equals(_deckingContainerOutboundMode));
    }

    private static final  Logger LOGGER = Logger.getLogger(IntraBlockDeckerSolver.class);

	private Serializable _deckingCntrKey;
	private EquipBasicLengthEnum _deckingUfvBasicLen;
    private boolean _deckingUfvIsEmpty;
    private boolean _deckingUfvIsReefer;
    private TimeFrame _deckingFrame;

    private long _deckingRangeMinRow;
    private long _deckingRangeMaxRow;

    private long _deckingRangeBlockMinRow;
    private long _deckingRangeBlockMaxRow;
   private Collection<Serializable> _excludedStacks;
    private boolean _deckingIsRehandle;

    private DumpItCloseData _dumpItCloseData;

    private double _cheMaxLiftOverHeight;
	private StackInfo[] _stackInfos;
    private ArrayList<SectionInfo> _sectionInfos;
    //is there a tzk on one of the sides?
    private boolean _hasSideTZ;

    // are the low rows at the water side
    private boolean _lowRowsAtWS;

    private String _deckingUfvNextPlanPosName;
    private LocTypeEnum _deckingContainerOutboundMode;
    private double _deckingContainerWeight;
    private double _deckingContainerHeightCm;
    private Date _deckingContainerMoveTime;
    private String _deckingUfvStackingFactor;
    private Map<Serializable, Date> _moveTimesForFetchWIs;

    //multipler to indicate what the weight tolerance range is
    private final static double WEIGHT_TOLERANCE = 0.15;


    /**
     * Compound field reaching from the unit's intended outbound carrier visit to that visit's
     * start-of-work time.
     */
    private static final MetafieldId VVD_TIME_START_WORK = MetafieldIdFactory.getCompoundMetafieldId(
            UnitField.UFV_INTENDED_OB_CVD,MetafieldIdFactory.valueOf("vvdTimeStartWork"));

    private Map<Long, Long> _sectionScores;
}
