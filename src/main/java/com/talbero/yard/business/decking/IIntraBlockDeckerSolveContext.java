/*
 * Solve context for decking a list of containers into one block, with row and column bounds,
 * excluded and avoid stacks, CHE ranges and flags for dump-it-close, proximity and the WS or LS
 * origin.
 */
package com.talbero.yard.business.decking;

import java.io.Serializable;
import java.util.List;

//
// Yard-specific data solve context interface object.
//
public interface IIntraBlockDeckerSolveContext extends IYardDeckerSolveContext {
    public List<Long> getDeckingContainerKeys();

    /**
     * Callers using the parent interface's single-key getter get null here; the keys come only
     * from getDeckingContainerKeys.
     */
    @Override
    default Long getDeckingContainerKey() {
        return null;
    }

    Serializable getBlockKey();

    int getMinRow();

    int getMaxRow();

    int getMinColumn();

    int getMaxColumn();

    public List<Serializable> getExcludedStacks();

    public List<Serializable> getAvoidStacks();

    public boolean getIsDumpItClose();

    public boolean getIsContainerFromWS();

    /**
     * Boxed, unlike the primitive WS getter, so check for null before unboxing.
     */
    public Boolean getIsContainerFromLS();

    public long getNumberCheJobs();

    public double getCheMaxOverHeightLimit();

    public Boolean getSkipReeferValidation();

    public List<RowColumnRange> getCheRanges();

    public Boolean getConsiderAllocations();

    public boolean getIsProximityDecking();
}
