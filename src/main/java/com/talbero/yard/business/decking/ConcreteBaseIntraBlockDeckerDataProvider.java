/*
 * Supplies the base intra-block decker data provider with fixed answers: block range and per-unit
 * range 1 to 10, preferred row 1, no allocation groups, an imminent time frame and yard key 1.
 * Stack infos are never populated. Three flags, set only by the five-argument constructor, decide
 * whether the base steps for side TZ and waterside direction, stack positionables, and
 * positionable fetch WIs data run. Outgoing WIs need both the positionables flag and the fetch
 * flag. The solve context, avoided-stacks provider and bin model come from the package-private
 * constructor or setSolveContext, and otherwise stay null.
 */
package com.talbero.yard.business.decking;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 *  A concrete sub-class of BaseIntraBlockDeckerDataProvider.
 *
 */
public class ConcreteBaseIntraBlockDeckerDataProvider extends BaseIntraBlockDeckerDataProvider {

    private IIntraBlockDeckerSolveContext _solveContext;
    private IIntraBlockDeckerCustomAvoidedStacksProvider _userAvoidedStacksProvider;
    private AbstractBin _binModel;

    /**
     * Leaves all three flags false and the data accessor null, so every flag-guarded base step is
     * skipped.
     */
    ConcreteBaseIntraBlockDeckerDataProvider(IIntraBlockDeckerSolveContext inSolveContext,
                                             IIntraBlockDeckerCustomAvoidedStacksProvider inUserAvoidedStacksProvider,
                                             AbstractBin inBinModel) {
        _solveContext = inSolveContext;
        _userAvoidedStacksProvider = inUserAvoidedStacksProvider;
        _binModel = inBinModel;
    }

    /**
     * Every reference stays null and every flag false.
     */
    public ConcreteBaseIntraBlockDeckerDataProvider() {

    }
    /**
     * Also stores the decking block into the inherited field; the solve context, avoided-stacks
     * provider and bin model stay null unless setSolveContext supplies the context.
     */
    public ConcreteBaseIntraBlockDeckerDataProvider(boolean inShouldPopulateStacksPositionables, boolean inShouldDetermineTZData, boolean inShouldPopulatePositionableFetchWIsData, DeckingBlock inDeckingBlock, IYardDeckingDataAccessor inYardDataAccessor) {
        _shouldPopulateStacksPositionables = inShouldPopulateStacksPositionables;
        _shouldDetermineTZData = inShouldDetermineTZData;
        _shouldPopulatePositionableFetchWIsData = inShouldPopulatePositionableFetchWIsData;
        _deckingBlock = inDeckingBlock;
        _yardDataAccessor = inYardDataAccessor;

    }
    
    @Override
    protected void determineSideTZAndWatersideDirection() {
        if (_shouldDetermineTZData ) {
            super.determineSideTZAndWatersideDirection();
        } 
    }
    
    @Override
    protected void populateStackInfos(long inStartRow, long inEndRow, List<Serializable> inStackGKeys, Map<String, StackInfo> inStacksMap) {
        //no-op
    }

    @Override
    protected void populateStacksPositionables(Map<String, StackInfo> inStacksMap, List<Serializable> inStackGkeys) {
        if (_shouldPopulateStacksPositionables) {
            super.populateStacksPositionables(inStacksMap, inStackGkeys);
        } 
    }
    
    @Override
    protected void populatePositionableFetchWIsData() {
        if (_shouldPopulatePositionableFetchWIsData) {
            super.populatePositionableFetchWIsData();
        } 
    }
    
    @Override
    protected void populateStacksOutgoingWis(Map<String, StackInfo> inStacksMap, List<Serializable> inStackGkeys) {
        // Runs only when both populate flags are set.
        if (_shouldPopulateStacksPositionables && _shouldPopulatePositionableFetchWIsData) {
            super.populateStacksOutgoingWis(inStacksMap, inStackGkeys);
        } 
    }
    
    @Override
    public void populateBlockRange() {
        // Always replaces the range with the same fixed 1 to 10 values.
        _deckingRange = new DeckingBlockRange(1, 10, 1, 10);
    }

    @Override
    protected RowColumnRange populateRowMinRowMaxForUfv(IPositionable inUfvPos) {
        // Ignores the unit's position and returns the same range as the block.
        return new RowColumnRange(1L, 10L, 1L, 10L);
    }

    @Override
    protected long getPreferredRowForDCntr(Serializable inDeckingUfvKey){
        return 1;
    }

    @Override
    protected String getNextPlanPosNameForUfv(Long inUfvGkey ){
        return null;
    }

    @Override
    protected Long getNextPlannedStackKeyForUfv(Long inUfvGkey ){
        // Returns 0 rather than null, while the plan position name above is null.
        return 0L;
    }

    @Override
    protected RowColumnRange getBlockRowColumnLimits(Long inBlockGkey) {
        // The first pair goes up to 100, wider than the 1 to 10 used for the block range.
        return new RowColumnRange(1L, 100L, 1L, 10L);
    }

    @Override
    protected List<DeckingAllocationGroup> getListOfDeckngAllocationGroupsForContainer(@NotNull Long inUfvGkey,
                                                                                       @NotNull List<StackInfo> inStackInfos) {
        return Collections.emptyList();
    }

    @Override
    protected IIntraBlockDeckerSolveContext getSolveContext() {
        return _solveContext;
    }

    @Override
    protected Object getUserAvoidedStacksProvider() {
        return _userAvoidedStacksProvider;
    }

    @Override
    protected AbstractBin getYardBinModel() {
        return _binModel;
    }

    @Override
    public TimeFrame getTimeFrame() {
        // Always the imminent time frame, whatever the unit.
        return TimeFrame.IMMINENT;
    }

    @Override
    @NotNull
    protected IYardDeckingDataAccessor getYardDeckingDataAccessor() {
        return _yardDataAccessor;
    }

    @Override
    protected boolean shouldConsiderPartial45Overhang() {
        return true;
    }

    @Override
    protected boolean isDeckingInAscBlock() {
        return true;
    }

    @Override
    protected Long getYardKey() {
        return 1L;
    }

    protected void setSolveContext(IIntraBlockDeckerSolveContext inSolveContext) {
        this._solveContext = inSolveContext;
    }
    
    /**
     * All flags default to false and the accessor to null, which matches what the two shorter
     * constructors leave.
     */
    private boolean _shouldPopulateStacksPositionables = false;
    private boolean _shouldDetermineTZData = false;
    private boolean _shouldPopulatePositionableFetchWIsData = false;
    private IYardDeckingDataAccessor _yardDataAccessor = null;
}
