/*
 * Decides whether a decking slot can take the container. It rejects a working, obstructed or
 * temporarily blocked stack, a full stack, or one whose top is above the slot's tier. It then
 * rejects imminent moves, planned moves or a slot outside allocation, unless the matching include
 * flag is set. All flags start false, so a new filter is at its strictest.
 */
package com.talbero.yard.deckingengine.nbhd;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

public class RehandleDeckingSlotFilter implements IDeckingSlotFilter {

    boolean _includePlannedOrRehandleStacks = false;
    boolean _includeImminentStacks = false;
    boolean _includeStacksOutsideAllocation = false;
    boolean _ignoreInboundMoves = false;

    @Override
    public boolean test(IDeckingSlot inSlot) {

        if(!testStackStatus(inSlot)){
            return false;
        }

        if(!testStackTopTier(inSlot)){
            return false;
        }

        // Both move checks run before either flag is read, so every slot that reaches here is
        // checked for both kinds of move.
        boolean foundImminentMoves = testImminentMoves(inSlot);
        boolean foundPlannedMoves = testPlannedMoves(inSlot);
        if(!_includeImminentStacks && foundImminentMoves){
            return false;
        }
        if(!_includePlannedOrRehandleStacks && foundPlannedMoves) {
            return false;
        }

        if(!_includeStacksOutsideAllocation && !inSlot.isFittingAllocation()) {
            return false;
        }

        return true;
    }

    public void setIncludePlannedOrRehandleStacks(boolean inIncludePlannedOrRehandleStacks) {
        this._includePlannedOrRehandleStacks = inIncludePlannedOrRehandleStacks;
    }

    public void setIncludeImminentStacks(boolean inIncludeImminentStacks) {
        this._includeImminentStacks = inIncludeImminentStacks;
    }

    public void setIncludeStacksOutsideAllocations(boolean inIncludeStacksOutsideAllocations) {
        this._includeStacksOutsideAllocation = inIncludeStacksOutsideAllocations;
    }

    /**
     * Setup for proximity
     */
    public void setIgnoreInboundMoves() {
        // This only sets the flag; no method clears it. Once set, every later imminent and planned
        // move check ignores put counts.
        _ignoreInboundMoves = true;
    }

    protected boolean testStackStatus(IDeckingSlot inSlot){
        String statusString = inSlot.getStackInfo().getStackStatusString();
        // A null status passes. A slot is rejected here only when a non-null status matches one of
        // the three blocking checks.
        if(statusString != null) {
            boolean invalidDueToStackStatus = StackStatusUtils.isMenWorking(statusString)
                    || StackStatusUtils.isPhysicalObstruction(statusString)
                    || StackStatusUtils.isTempBlocked(statusString);
            if (invalidDueToStackStatus) {
                return false;
            }
        }
        return true;
    }

    protected boolean testStackTopTier(IDeckingSlot inSlot){
        if(inSlot.getStackInfo().getMaxStowableTier() <= inSlot.getStackInfo().getTopTier()){ //if the top is occupied remove from consideration
            return false;
        } else if (inSlot.getTier() == null){
            return false;
        } else if(inSlot.getStackInfo().getTopTier() > inSlot.getTier()){ //will the container hit its heads?
            return false;
        }
        return true;
    }

    protected boolean testImminentMoves(IDeckingSlot inSlot){
        if(inSlot.getStackInfo().getMovesImminentFetch() > 0) {
            return true;
        }
        // When inbound moves are ignored, only fetches count, so a stack with imminent puts but no
        // imminent fetches passes this check.
        if(!_ignoreInboundMoves)
            if(inSlot.getStackInfo().getMovesImminentPut() > 0) {
                return true;
            }

        return false;
    }

    protected boolean testPlannedMoves(IDeckingSlot inSlot){
        if(inSlot.getStackInfo().getMovesFetch() > 0) {
            return true;
        }
        if(!_ignoreInboundMoves)
            if(inSlot.getStackInfo().getMovesPut() > 0) {
                return true;
            }

        return false;
    }


}
