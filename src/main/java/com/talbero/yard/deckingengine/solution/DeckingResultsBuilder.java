package com.talbero.yard.deckingengine.solution;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.nbhd.Move;
import com.talbero.optimization.rise.soln.AbstractResultsBuilder;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the single decking assignment in a decision state into one DeckingResults record of the
 * facts the objective scores, for the slot the container is assigned to.
 */
public class DeckingResultsBuilder extends AbstractResultsBuilder<DeckingResults> {
    private static final Logger LOGGER = Logger.getLogger(DeckingResultsBuilder.class);
    private final DeckingProblemData _deckingData;

    public DeckingResultsBuilder(DeckingProblemData inDeckingData) {
        _deckingData = inDeckingData;
    }

    @Override
    public DeckingResults createNewResults() {
        return new DeckingResults();
    }

    public void update(Move inMove) {
        // The move changes the local state first, so build() reads the state after the move.
        inMove.executeMove(_localState);
        build();
    }

    public void rollback(Move inMove) {
        inMove.undoMove(_localState);
        // Restores the results from the previous solution rather than rebuilding them, because
        // undoMove only restores the decision state.
        _localResults.copyValueOf(_previousSolution.getResults());
    }

    /**
     * Does nothing on accept, because update() has already built results for the new state.
     */
    public void accept(Move inMove) {
    }

    @Override
    public void buildResults(DecisionState inState, DeckingResults inResults) {
        // Only the first decision variable is read, so the state holds one container's assignment
        // at a time.
        DeckingAssignmentDv dv = (DeckingAssignmentDv) inState.get(0);
        // An unassigned variable leaves inResults untouched, so it keeps whatever values it held
        // before.
        if (!dv.isAssigned()) {
            // Null solution
            return;
        }
        IDeckingSlot slot = dv.getAssignedSlot();
        IDeckingContainer container = dv.getContainer();
        BlockInfo blockInfo = _deckingData.getBlockInfo();
        DumpItCloseData dumpItCloseData = _deckingData.getDumpItCloseData();

        inResults.setFailHeightValidation(validateStackHeightLimitsExceeded(container, slot));
        inResults.setAdjacentSlotsEmpty(validateAdjacentStacksEmpty(container, slot));
        inResults.setStackCategory(getStackCategory(slot, container));
        inResults.setStrategySet(determineStrategySet(slot));
        inResults.setSlot(slot);
        inResults.setContainer(container);
        // Tuple of counts of containers in the rows covered by the slot: same length (first) and different length (second)
        Tuple<Long, Long> mixCounts = getMixCounts(slot, container, blockInfo);
        inResults.setSameLengthContainersInCoveredRows(mixCounts.getFirst());
        inResults.setDifferentLengthContainersInCoveredRows(mixCounts.getSecond());
        StackInfo stackInfo = slot.getStackInfo();
        SectionInfo sectionInfo = stackInfo.getSectionInfo();

        // Both "from" flags and both "towards" flags come from the outbound mode: VESSEL counts as
        // from landside and towards waterside, while TRUCK or TRAIN counts as from waterside and
        // towards landside. Any other mode leaves all four false.
        boolean isFromLS = LocTypeEnum.VESSEL.equals(container.getOutboundMode());
        boolean isFromWS = (LocTypeEnum.TRUCK).equals(container.getOutboundMode()) || LocTypeEnum.TRAIN.equals(container.getOutboundMode());
        boolean isTowardsWS = LocTypeEnum.VESSEL.equals(container.getOutboundMode());
        boolean isTowardsLS = (LocTypeEnum.TRUCK).equals(container.getOutboundMode()) || LocTypeEnum.TRAIN.equals(container.getOutboundMode());

        double proximityToBlockExitUsingContainerOutboundMode = getProximityToBlockExit(blockInfo, sectionInfo.getRow(), isFromWS, isFromLS);
        // Works out the same proximity a second time with the dump-it-close sides in place of the
        // container's outbound mode, so both can be scored.
        double proximityToBlockExitUsingDumpItCloseData = getProximityToBlockExit(blockInfo, sectionInfo.getRow(), dumpItCloseData.isFromWS(), dumpItCloseData.isFromLS());
        // The container's preferred row is passed as the current row and the section row as the
        // decking row.
        boolean deckingRowTowardsBlockExit = isDeckingRowTowardsBlockExit(blockInfo, container.getPreferredRowIndex(), sectionInfo.getRow(), isTowardsWS, isTowardsLS);

        inResults.setBlockExitProximityUsingContainerOutboundMode(proximityToBlockExitUsingContainerOutboundMode);
        inResults.setBlockExitProximityUsingDumpItCloseData(proximityToBlockExitUsingDumpItCloseData);
        inResults.setDeckingRowIsTowardsBlockExit(deckingRowTowardsBlockExit);

        String sectionFactor = container.getSectionFactor();
        // A container with no section factor counts as 0 rather than looking up a null key.
        long numCntrsThisSectionFactor = sectionFactor != null ? sectionInfo.getTotalCountOfSectionFactor(sectionFactor) : 0;
        inResults.setSectionFactor(sectionFactor);
        inResults.setNumberOfContainersThisSectionFactor(numCntrsThisSectionFactor);
        long numberOfContaimersInSection = sectionInfo.getTotalCountOfPositionables();
        inResults.setNumberOfContainersInSection(numberOfContaimersInSection);
        boolean sectionIsHungInto = sectionInfo.getIsHungInto();
        inResults.setSectionIsHungInto(sectionIsHungInto);
        long twentyBlocking40Multiplier = sectionInfo.getTwentyBlocking40Multiplier();
        inResults.setTwentyBlocking40Multiplier(twentyBlocking40Multiplier);

        IDeckingSlot deckingContainerCurrentSlot = _deckingData.getDeckingContainerCurrentSlot();
        inResults.setRehandleRowsInSameBlock(RehandleTimeCostResultsBuilder.calculateRehandleRowsInSameBlock(deckingContainerCurrentSlot, slot));

        inResults.setNeedChangeReeferDoorDirection(RehandleReefDoorDirectionResultsBuilder.needChangeReeferDoorDirection(container, blockInfo, stackInfo));
        inResults.setQualifyRowOpt(determineQualifyRowOpt(container, sectionInfo));
    }

    StackInfo.StackCategoryType getStackCategory(IDeckingSlot inSlot, IDeckingContainer inContainer) {
        StackCategoryResultBuilder stackCategoryResultBuilder = new StackCategoryResultBuilder(_deckingData);
        return stackCategoryResultBuilder.determineStackCategory(inSlot, inContainer);
    }

    /**
     * Consider a block outlined with below coordinates to determine proximity to block exit mode
     *
     * <--w------W------- row -----E------e-->
     *
     * block.length = blockMaxRow - blockMinRow + 1
     *
     * lowRowsAtWS
     * movesAreFromWS(outboundMode is TRUCK or TRAIN) -> (block.length - row) / block.length
     * movesAreFromLS(outboundMode is VESSEL) -> row / block.length
     *
     * lowRowsAtLS
     * movesAreFromWS(outboundMode is TRUCK or TRAIN) -> row / block.length
     * movesAreFromLS(outboundMode is VESSEL) -> (block.length - row) / block.length
     *
     * @param inBlockInfo  - SParms relevant to this dimension can be found using this object
     * @param inCurrentRow - Current row in the block
     * @param inFromWS     - The container to be decked comes from WaterSide
     * @param inFromLS     - The container to be decked comes from LandSide
     * @return the relative distance of the row to the block exit, 0 if the block length is 0
     */
    double getProximityToBlockExit(@NotNull BlockInfo inBlockInfo, long inCurrentRow, boolean inFromWS, boolean inFromLS) {
        boolean isLowRowsAtWS = inBlockInfo.isLowRowsAtWS();
        long blockLength = inBlockInfo.getBlockMaxRow() - inBlockInfo.getBlockMinRow() + 1;
        long relDistFromDest = 0;
        // With max and min rows taken from the block, a length of 0 only happens when max is one
        // below min.
        if (blockLength == 0) {
            LOGGER.debug("Block length was determined to be 0, unable to calculate proximity to block exit");
            return 0; // Not going to divide by 0
        }
        // Example: block rows 1..10 gives length 10 with low rows at waterside; row 3 coming from
        // landside gives 0.3, from waterside gives 0.7. With neither side set the result is 0.
        if (isLowRowsAtWS) {
            if (inFromLS) {
                relDistFromDest = inCurrentRow;
            } else if (inFromWS) {
                relDistFromDest = blockLength - inCurrentRow;
            }
        } else {
            if (inFromLS) {
                relDistFromDest = blockLength - inCurrentRow;
            } else if (inFromWS) {
                relDistFromDest = inCurrentRow;
            }
        }
        return (double) relDistFromDest / blockLength;
    }

    /**
     * <--w------W---inCurrentRow---E------e-->
     * hasSideTZ -> true
     * lowRowsAtWs
     * towardsLS(outboundMode is TRUCK or TRAIN) -> inDeckingRow >= inCurrentRow
     * towardsWS(outboundMode is VESSEL) -> inDeckingRow <= inCurrentRow
     * lowRowsAtLS
     * towardsLS(outboundMode is TRUCK or TRAIN) -> inDeckingRow <= inCurrentRow
     * towardsWS(outboundMode is VESSEL) -> inDeckingRow >= inCurrentRow
     *
     * @param inBlockInfo    - SParms relevant to this dimension can be found using this object
     * @param inCurrentRow   - Current Row
     * @param inDeckingRow   - Row where container is to be decked
     * @param inTowardsWS    - The container to be decked has moves that are toward WS
     * @param inTowardsLS    - The container to be decked has moves that are toward LS
     * @return True if Decking Row is towards exit mode, false if not
     */
    boolean isDeckingRowTowardsBlockExit(@NotNull BlockInfo inBlockInfo, long inCurrentRow, long inDeckingRow, boolean inTowardsWS, boolean inTowardsLS) {
        // A block with a side transfer zone counts every decking row as towards the exit.
        if (inBlockInfo.isHasSideTZ()) {
            return true;
        }
        boolean isLowRowsAtWS = inBlockInfo.isLowRowsAtWS();
        if (isLowRowsAtWS) {
            if (inTowardsLS) {
                return inDeckingRow >= inCurrentRow;
            } else if (inTowardsWS) {
                return inDeckingRow <= inCurrentRow;
            }
        } else {
            if (inTowardsLS) {
                return inDeckingRow <= inCurrentRow;
            } else if (inTowardsWS) {
                return inDeckingRow >= inCurrentRow;
            }
        }
        // When neither direction flag is set, the row also counts as towards the exit.
        return true;
    }

    String determineStrategySet(IDeckingSlot inSlot) {
        return inSlot.getStackInfo().getEdStrategy();
    }


    /**
     * Determines wether the decking of inContainer into inSlot will result in a stack that is an overheight stack. Overheight is the configured CHE max over-height limit.
     *
     * @param inContainer Container being decked
     * @param inSlot      Slot the container is being decked to
     * @return Wether or not the decking of inContainer to inSlot will result in an overheight stack
     */
    boolean validateStackHeightLimitsExceeded(IDeckingContainer inContainer, IDeckingSlot inSlot) {
        // A limit of 0 or less switches the height check off.
        if (_deckingData.getCheMaxOverHeightLimitCM() > 0) {
            // Example: a 500 cm stack plus a 290 cm container gives 790 cm, which fails a 780 cm
            // limit. Equal to the limit passes.
            Double stackAndCntrHeightCm = inSlot.getStackInfo().getHeight() + inContainer.getHeightCm();
            if (stackAndCntrHeightCm > _deckingData.getCheMaxOverHeightLimitCM()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines wether the decking of inContainer into inSlot will result in a stack that has an adjacent stack that is empty
     *
     * @param inContainer Container being decked
     * @param inSlot      Slot the container is being decked to
     * @return Wether or not the decking of inContainer to inSlot will result in an adjacent slot being empty
     */
    boolean validateAdjacentStacksEmpty(IDeckingContainer inContainer, IDeckingSlot inSlot) {
        StackInfo stackInfo = inSlot.getStackInfo();
        boolean validateResult = false;
        // Only an empty stack (top tier 0) can be flagged, and only when it has a positive
        // blocking factor for this container's UFV.
        if (0 == stackInfo.getTopTier()) {
            long blockingFactor = stackInfo.getBlockingFactor(inContainer.getUfvGkey());
            if (blockingFactor > 0) {
                validateResult = true;
            }
        }
        return validateResult;
    }


    /**
     * Determines the count of containers in the bay-rows covered by "slot" with the same container length, and
     * the count of containers in those bay-rows with a different container length
     */
    Tuple<Long, Long> getMixCounts(@NotNull() IDeckingSlot inSlot, @NotNull IDeckingContainer inContainer, @NotNull BlockInfo inBlockInfo) {
        return LengthInRowCountsResultBuilder.calculateSameAndDifferentLengthInRowCounts(inSlot, inContainer, inBlockInfo);
    }

    /**
     * Determines if the section (count of stacks) represented by a slot is qualified for row optimazation for decking container.
     *
     * @param inContainer
     * @param inSectionInfo
     * @return false if either argument is null
     */
    boolean determineQualifyRowOpt(IDeckingContainer inContainer, SectionInfo inSectionInfo) {
        // Both checks must pass. The later check runs only when the current one passes.
        boolean qualify = false;
        if (inContainer == null || inSectionInfo == null) {
            return qualify;
        }
        qualify = sectionQualifyRowOptNow(inContainer, inSectionInfo);
        if (qualify) {
            qualify = sectionQualifyRowOptLater(inContainer, inSectionInfo);
        }
        return qualify;
    }
    
    /**
     * check if the section qualified for Group-sets-in-sequence optimazation now (without the knowledge of future GROUP-RESTACKs) 
     * 
     * @param inContainer
     * @param inSectionInfo
     * @return
     */
    private boolean sectionQualifyRowOptNow(IDeckingContainer inContainer, SectionInfo inSectionInfo) {
        List<StackInfo> allStacksInSection = inSectionInfo.getStacks();
        String deckedContainerSectionFactor = inContainer.getSectionFactor();
        String ufvSectionFactor;
        for (StackInfo aStack : allStacksInSection) {
            List< IPositionable> thePositionables = aStack.getPositionables();
            if (thePositionables.isEmpty()) {
                continue;
            }
            // Check if there is any outbound WI for the container in the stack
            for (IPositionable aPositionable: thePositionables) {
                // Only UFVs are checked here. Work instructions in the positionables list are
                // skipped.
                if (!aPositionable.isUfv()) {
                    continue;
                }
                // Match the one to one between UFV and outbound WI
                Long ufvGkey = (Long)aPositionable.getUfvGkey();
                boolean isUFVPlanned = false;
                List<IPositionable> theOutgoingWIs = aStack.getOutgoingWIs();
                if (!theOutgoingWIs.isEmpty()) {
                    for (IPositionable aWi: theOutgoingWIs) {
                        if (!aWi.isWorkInstruction()) {
                            continue;
                        }
                        ValueObject wiVO = aWi.getValueObject();
                        Long wiUfvGkey = (Long)aWi.getUfvGkey();
                        if (Objects.equals(ufvGkey, wiUfvGkey)) {
                            // found an outbound move for the UFV
                            WiMoveKindEnum wiMoveKind = (WiMoveKindEnum) wiVO.getFieldValue(MovesField.WI_MOVE_KIND);
                            // A UFV with a vessel-load or yard-move WI will leave the section, so
                            // its section factor is not checked.
                            if (WiMoveKindEnum.VeslLoad == wiMoveKind || WiMoveKindEnum.YardMove == wiMoveKind) {
                                isUFVPlanned = true;
                                break;
                            }
                        }
                    }
                }
                if (isUFVPlanned) {
                    continue;
                }
                
                // The UFV is not planned to be re-stacked
                ValueObject ufvVO = aPositionable.getValueObject();
                ufvSectionFactor = (String) ufvVO.getFieldValue(InvField.UFV_SECTION_FACTOR);
                // Section factors are compared trimmed and without case. A null on either side
                // disqualifies the section, so a container with no section factor only passes if
                // every unplanned UFV is skipped.
                if (ufvSectionFactor == null || deckedContainerSectionFactor == null ||
                        ufvSectionFactor.trim().compareToIgnoreCase(deckedContainerSectionFactor.trim()) != 0) {
                    // UFV is not qualified for Group-sets-in-sequence optimazation now, no need to check the WI
                    return false;
                }
            }    
        }
        return true;
    }

    /**
     * check if the section qualified for Group-sets-in-sequence optimazation later (with the knowledge of future GROUP-RESTACKs) 
     * 
     * @param inContainer
     * @param inSectionInfo
     * @return
     */
    private boolean sectionQualifyRowOptLater(IDeckingContainer inContainer, SectionInfo inSectionInfo) {
        List<StackInfo> allStacksInSection = inSectionInfo.getStacks();
        String deckedContainerSectionFactor = inContainer.getSectionFactor();
        String ufvSectionFactor;
        for (StackInfo aStack : allStacksInSection) {
            List< IPositionable> thePositionables = aStack.getPositionables();
            if (thePositionables.isEmpty()) {
                continue;
            }
            for (IPositionable aPositionable: thePositionables) {
                // Unlike the check for now, only work instructions are checked here, using the
                // section factor of the UFV each one moves.
                if (!aPositionable.isWorkInstruction()) {
                    continue;
                }
                ValueObject wiVO = aPositionable.getValueObject();
                ufvSectionFactor = (String) wiVO.getFieldValue(InventoryCompoundField.WI_UYV_UFV_SECTION_FACTOR);
                if (ufvSectionFactor == null || deckedContainerSectionFactor == null ||
                        ufvSectionFactor.trim().compareToIgnoreCase(deckedContainerSectionFactor.trim()) != 0) {
                    // NO-MATCH found, and the section is NOT qualified for Group-sets-in-sequence optimazation later
                    // We can stop the search now
                    return false;
                }
            }    
        }
        return true;
    }


}
