package com.talbero.yard.deckingengine.nbhd;

import com.talbero.optimization.rise.RiseResources;
import com.talbero.optimization.rise.app.AppContext;
import com.talbero.optimization.rise.nbhd.Nbhd;
import com.talbero.optimization.rise.nbhd.strategy.AbstractNbhdStrategy;
import com.talbero.optimization.rise.search.iteration.IterationRecord;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * A neighborhood strategy that starts with the most desired slots then relaxes the requirements
 * The initial search requires:
 *  1. The slot be fitting allocation
 *  2. The slot have no imminent nor potentially productive moves
 * The second neighborhood is the same except the slot is allowed to have potentially productive moves
 * The  third neighborhood is the same as the second except the slot is also allowed to have imminent moves
 *
 */
public class RehandleDeckingNbhdStrategy extends AbstractNbhdStrategy {

    /**
     * Neighborhood handed out by the next nextNbhd call; null ends the sequence.
     */
    Nbhd _nextNbhd;

    IDeckingContainer _deckingContainer;
    DeckingProblemData _deckingProblemData;
    /**
     * One filter shared by every neighborhood this strategy creates, so each new step reconfigures
     * the filter that earlier neighborhoods also hold.
     */
    RehandleDeckingSlotFilter _deckingSlotFilter = new RehandleDeckingSlotFilter();

    /**
     * Largest row distance, either way, from the decking container's row that a slot may have to
     * be searched.
     */
    long _maxSectionsToTraverse;
    boolean _searchedPlannedAndRehandles = false;
    boolean _searchedImminent = false;
    boolean _foundAFeasibleScore = false;
    boolean _searchOutsideAllocations = false;

    static final String FIRST_NBHD_NAME = "First Nbhd (no planned, rehandle, or imminent stacks)";
    static final String SECOND_NBHD_NAME = "Second Nbhd (no imminent stacks)";
    static final String THIRD_NBHD_NAME = "Third Nbhd (all stacks fitting allocations)";
    static final String FOURTH_NBHD_NAME = "Fourth Nbhd (outside accocation, no planned, rehandle, or imminent stacks)";
    static final String FIFTH_NBHD_NAME = "Fifth Nbhd (outside accocation, no imminent stacks)";
    static final String SIXTH_NBHD_NAME = "Sixth Nbhd (outside accocation, no limitations)";

    public RehandleDeckingNbhdStrategy(){
        // Default search reaches 15 rows each way.
        this(15);
    }

    public RehandleDeckingNbhdStrategy(long inMaxSectionsToTraverse){
        _maxSectionsToTraverse = inMaxSectionsToTraverse;
    }

    @Override
    protected void initSub(AppContext inContext) {
        super.initSub(inContext);

        // Fields already set are kept, so they can be supplied before init.
        if(_deckingProblemData == null) {
            _deckingProblemData = ((DeckingProblemData) findResource(RiseResources.PROBLEM_DATA));
        }
        if(_deckingContainer == null) {
            _deckingContainer = _deckingProblemData.getContainerForDecking();
        }

        initFirstNbhd();
    }

    void initFirstNbhd() {
        _nextNbhd = returnNextNeighborhood(true);
    }

    /**
     * Returns the next neighborhood in the sequence: the first three stay within allocations, the last three
     * also allow stacks outside allocations; each step relaxes the planned/rehandle and imminent restrictions.
     *
     * @param inCreateInitNbhd true to create the first neighborhood
     * @return null if no more neighborhoods should be used
     */
    @Nullable
    protected DeckingSlotsNbhd returnNextNeighborhood(boolean inCreateInitNbhd){
        // Once an accepted score is feasible no further, more relaxed, neighborhood is built.
        if(_foundAFeasibleScore){
            return null;
        }

        DeckingSlotsNbhd nextNeighborhood;
        // Slot list is rebuilt for each neighborhood from the current problem data.
        List<IDeckingSlot> slots = getSlotsWithinSearch(_deckingContainer);
        if (_deckingProblemData.getDeckingIsProximity()) {
            // Only ever switched on, never back off, for this filter's lifetime.
            _deckingSlotFilter.setIgnoreInboundMoves();
        }
        String nbhdName;

        if(inCreateInitNbhd){
            _deckingSlotFilter.setIncludeImminentStacks(false);
            _deckingSlotFilter.setIncludePlannedOrRehandleStacks(false);
            nbhdName = FIRST_NBHD_NAME;
            nextNeighborhood = new DeckingSlotsNbhd(nbhdName, slots, _deckingSlotFilter);
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Search in " + nbhdName);
            }
        }else if(!_searchOutsideAllocations && !_searchedPlannedAndRehandles){
            _deckingSlotFilter.setIncludeImminentStacks(false);
            _deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
            nbhdName = SECOND_NBHD_NAME;
            nextNeighborhood = new DeckingSlotsNbhd(nbhdName, slots, _deckingSlotFilter);
            _searchedPlannedAndRehandles = true;
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Search in " + nbhdName);
            }
        }else if(!_searchOutsideAllocations && !_searchedImminent){
            _deckingSlotFilter.setIncludeImminentStacks(true);
            _deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
            nbhdName = THIRD_NBHD_NAME;
            nextNeighborhood = new DeckingSlotsNbhd(nbhdName, slots, _deckingSlotFilter);
            _searchedImminent = true;
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Search in " + nbhdName);
            }
        } else if(!_searchOutsideAllocations){
            // Leaving allocations resets the planned and imminent flags so the outside-allocation
            // pass starts strict again.
            _deckingSlotFilter.setIncludeStacksOutsideAllocations(true);
            _deckingSlotFilter.setIncludeImminentStacks(false);
            _deckingSlotFilter.setIncludePlannedOrRehandleStacks(false);
            nbhdName = FOURTH_NBHD_NAME;
            nextNeighborhood = new DeckingSlotsNbhd(nbhdName, slots, _deckingSlotFilter);
            _searchOutsideAllocations = true;
            _searchedPlannedAndRehandles = false;
            _searchedImminent = false;
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Search in " + nbhdName);
            }
        } else if(_searchOutsideAllocations && !_searchedPlannedAndRehandles) {
            _deckingSlotFilter.setIncludeStacksOutsideAllocations(true);
            _deckingSlotFilter.setIncludeImminentStacks(false);
            _deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
            nbhdName = FIFTH_NBHD_NAME;
            nextNeighborhood = new DeckingSlotsNbhd(nbhdName, slots, _deckingSlotFilter);
            _searchOutsideAllocations = true;
            _searchedPlannedAndRehandles = true;
            _searchedImminent = false;
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Search in " + nbhdName);
            }
        } else if(_searchOutsideAllocations && !_searchedImminent) {
            _deckingSlotFilter.setIncludeStacksOutsideAllocations(true);
            _deckingSlotFilter.setIncludeImminentStacks(true);
            _deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
            nbhdName = SIXTH_NBHD_NAME;
            nextNeighborhood = new DeckingSlotsNbhd(nbhdName, slots, _deckingSlotFilter);
            _searchOutsideAllocations = true;
            _searchedPlannedAndRehandles = true;
            _searchedImminent = true;
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Search in " + nbhdName);
            }
        }else{
            // All six steps used up.
            nextNeighborhood = null;
        }

        // Skips steps whose filter accepts no slot by recursing; recursion ends because every step
        // sets a flag, ending in null.
        if(nextNeighborhood != null && !nextNeighborhood.doesFilterAllowAtLeastOneMove()) {
            // no move is allowed in this neighborhood, advance to the next one
            return returnNextNeighborhood(false);
        }
        return nextNeighborhood;
    }

    /**
     * Gets stacks that are the desired distance from the block the decking container currently sits in
     */
    protected List<IDeckingSlot> getSlotsWithinSearch(IDeckingContainer inIDeckingContainer){
        IDeckingSlot deckingContainerSlot = _deckingProblemData.getDeckingContainerCurrentSlot();
        // No current slot means no reference point for distances, so no slots are searched.
        if(deckingContainerSlot == null) {
            LOGGER.debug("Rehandle decking impossible: null decking container slot");
            return Collections.emptyList();
        }

        // Collects names of stacks dropped for row distance, only filled while debug logging is
        // on.
        StringBuilder sb = new StringBuilder();
        List<IDeckingSlot> slots = _deckingProblemData.getSlotsForDecking().stream()
                .filter(slot -> testIfSlotIsInTraverseRange(slot, deckingContainerSlot, sb))
                .filter(slot -> testIfSlotNotInDeckingContainerStack(slot, deckingContainerSlot))
                .filter(slot -> testIfSlotInDeckingContainerRange(slot, inIDeckingContainer.getDeckingRangeRowMin(), inIDeckingContainer.getDeckingRangeRowMax()))
                .collect(Collectors.toList());

        if(sb.length() > 0) {
            LOGGER.debug("Stacks outside rehandle row range " + sb.toString());
        }
        // Nearest slots come first, so moves are generated nearest-first.
        slots.sort(new RehandleDeckingSlotsComparator(deckingContainerSlot));
        return slots;
    }

    /**
     *
     * @param inSlot
     * @param inMinRow values less than zero will result in this method returning false
     * @param inMaxRow values less than zero will result in this method returning false
     * @return true if the slot's row lies within the given range
     */
    protected boolean testIfSlotInDeckingContainerRange(IDeckingSlot inSlot, long inMinRow, long inMaxRow){
        // A negative bound on either end rejects every slot rather than meaning unbounded.
        if(inMinRow >= 0 && inMaxRow >= 0) {
            if(inSlot.getStackInfo().getRowIndex() < inMinRow) {
                return false;
            }
            if(inSlot.getStackInfo().getRowIndex() > inMaxRow) {
                return false;
            }
            return true;
        }
        return false;
    }

    protected boolean testIfSlotNotInDeckingContainerStack(IDeckingSlot inIDeckingSlot, IDeckingSlot inDeckingContainerSlot){
        // When the container's own slot lies outside the decking range, slots in its own stack
        // stay allowed.
        if(_deckingProblemData.isDeckingContainerSlotOutOfDeckingRange()) {
            return true;
        }
        // Stack keys are compared by value; comparing the boxed objects directly would test
        // identity.
        if(inDeckingContainerSlot.getStackGkey().longValue() == inIDeckingSlot.getStackGkey().longValue()){
            return false;
        }
        return true;
    }

    /**
     * Checks if the parameter slot is in the same block as the decking container slot and w/in x rows from it
     * @param inSlot
     * @param inDeckingContainerSlot
     * @param inSb collects the names of stacks outside the row range for debug logging
     * @return - True if the slot is in the same block as the container and in range for the container
     */
    protected boolean testIfSlotIsInTraverseRange(IDeckingSlot inSlot, IDeckingSlot inDeckingContainerSlot, StringBuilder inSb) {
        // Block keys are compared with != on the returned values.
        if(inSlot.getBlockGkey()!= inDeckingContainerSlot.getBlockGkey()) {
            return false;
        }

        // Range is inclusive: with row 20 and 15 rows allowed, rows 5 through 35 pass.
        if(inSlot.getStackInfo().getRowIndex() > inDeckingContainerSlot.getStackInfo().getRowIndex() + _maxSectionsToTraverse) {
            if(LOGGER.isDebugEnabled()){
                inSb.append(inSlot.getStackInfo().getName()).append(" ");
            }
            return false;
        }else if(inSlot.getStackInfo().getRowIndex() < inDeckingContainerSlot.getStackInfo().getRowIndex() - _maxSectionsToTraverse) {
            if(LOGGER.isDebugEnabled()) {
                inSb.append(inSlot.getStackInfo().getName()).append(" ");
            }
            return false;
        }
        return true;
    }

    public Nbhd nextNbhd(Solution inSolution) {
        if (_nextNbhd != null){
            //call in order to set which moves can be used in local search
            _nextNbhd.isProductive(inSolution);
        }
        return _nextNbhd;
    }

    public void afterIteration(IterationRecord inRecord) {
        if(inRecord.getAcceptedScore().isFeasible()){
            _foundAFeasibleScore = true;
        }

        // Advances after every iteration, so each neighborhood is used for one iteration only.
        _nextNbhd = returnNextNeighborhood(false);
    }

    /**
     * Orders slots by closeness to the decking container's slot, then by fixed tie breaks so the
     * order is repeatable.
     */
    public class RehandleDeckingSlotsComparator implements Comparator<IDeckingSlot> {
        IDeckingSlot _rehandleDeckingSlot;
        long _rehandleRowIndex;
        long _rehandleColumnIndex;

        RehandleDeckingSlotsComparator(IDeckingSlot inRehandleDeckingSlot){
            _rehandleDeckingSlot = inRehandleDeckingSlot;
            _rehandleRowIndex = inRehandleDeckingSlot.getStackInfo().getRowIndex();
            _rehandleColumnIndex = inRehandleDeckingSlot.getStackInfo().getColumnIndex();
        }

        @Override
        public int compare(IDeckingSlot inSlot1, IDeckingSlot inSlot2) {
            long slot1RowIndex = inSlot1.getStackInfo().getRowIndex();
            long slot1ColumnIndex = inSlot1.getStackInfo().getColumnIndex();
            long slot2RowIndex = inSlot2.getStackInfo().getRowIndex();
            long slot2ColumnIndex = inSlot2.getStackInfo().getColumnIndex();

            long slot1RowDiff = Math.abs(slot1RowIndex - _rehandleRowIndex);
            long slot1ColDiff = Math.abs(slot1ColumnIndex - _rehandleColumnIndex);
            long slot2RowDiff = Math.abs(slot2RowIndex - _rehandleRowIndex);
            long slot2ColDiff = Math.abs(slot2ColumnIndex - _rehandleColumnIndex);

            // lowest row distance between the slot and rehandle point appears first, then the lowest column difference, then the lowest column index,
            //     then the lowest row index
            int rowComparision = Long.compare(slot1RowDiff, slot2RowDiff);
            int colComparision = Long.compare(slot1ColDiff, slot2ColDiff);
            if (rowComparision != 0) {
                return rowComparision;
            } else if (colComparision != 0) {
                return colComparision;
            } else if(slot1ColumnIndex < slot2ColumnIndex) {
                return -1;
            } else if (slot1ColumnIndex > slot2ColumnIndex){
                return 1;
            } else if (slot1RowIndex < slot2RowIndex) {
                return -1;
            } else if (slot1RowIndex > slot2RowIndex){
                return 1;
            }
            //catch-all statement: fall back to the hash codes
            return Integer.compare(inSlot1.hashCode(), inSlot2.hashCode());
        }
    }

    private static final Logger LOGGER = Logger.getLogger(RehandleDeckingNbhdStrategy.class);
}
