/*
 * Carries the inputs of one intra-block decking solve as named properties in the BaseSolveContext
 * property store. The constructor writes every argument under a fixed string key, and each getter
 * reads the same key back and casts it to the type the interface expects. Primitive arguments are
 * boxed on the way in (long as Long, double as Double, boolean as Boolean), which is what the
 * casts in the getters rely on. Preferred start row, CHE ranges and proximity decking are set
 * after construction through the three setters, and their getters fall back to -1, the stored list
 * or false.
 */
package com.talbero.yard.business.decking;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.BaseSolveContext;

import java.io.Serializable;
import java.util.List;

public class IntraBlockDeckerSolveContext extends BaseSolveContext implements IIntraBlockDeckerSolveContext {

    public IntraBlockDeckerSolveContext(List<Serializable> inDeckingContainerKeys, Serializable inBlockKey, long inMinRow, long inMaxRow,
                                        long inMinColumn, long inMaxColumn, List<Serializable> inExcludedStacks, List<Serializable> inAvoidStacks, TimeFrame inTimeFrame, boolean inSkipReeferValidation,
                                        boolean inIsRehandle, boolean inIsDumpItClose, boolean inIsContainerFromWS, Boolean inIsContainerFromLS, long inNumberCheJobs, double inCheMaxOverHeightLimit,
                                        boolean inUseExtendedLogging, boolean inConsiderAllocations, boolean inIsTwinDecking) {
        // The key strings written here are the ones the getters read back, so renaming a key on
        // one side alone breaks that getter.
        setProperty("deckingContainerKeys", inDeckingContainerKeys);
        setProperty("blockKey", inBlockKey);
        // Row and column bounds are stored as Long and narrowed to int by their getters with
        // intValue, so only values inside the int range come back unchanged.
        setProperty("minRow", inMinRow);
        setProperty("maxRow", inMaxRow);
        setProperty("minColumn", inMinColumn);
        setProperty("maxColumn", inMaxColumn);
        setProperty("excludedStacks", inExcludedStacks);
        setProperty("avoidStacks", inAvoidStacks);
        setProperty("timeFrame", inTimeFrame);
        setProperty("skipReeferValidation", inSkipReeferValidation);
        setProperty("isRehandle", inIsRehandle);
        setProperty("isDumpItClose", inIsDumpItClose);
        setProperty("isContainerFromWS", inIsContainerFromWS);
        // Unlike the other flags this one is a Boolean object, so a null passed in is stored and
        // later returned as null by getIsContainerFromLS.
        setProperty("isContainerFromLS", inIsContainerFromLS);
        setProperty("numberCheJobs", inNumberCheJobs);
        setProperty("cheMaxOverHeightLimit", inCheMaxOverHeightLimit);
        setProperty("useExtendedLogging", inUseExtendedLogging);
        setProperty("considerAllocations", inConsiderAllocations);
        setProperty("twinDecking", inIsTwinDecking);
        setIsProximityDecking(false);  // Constructor defaults to false, but can use accessor to change.
    }

    @Override
    public List<Long> getDeckingContainerKeys() {
        return (List<Long>) getProperty("deckingContainerKeys");
    }

    @Override
    public Serializable getBlockKey() {
        return (Serializable) getProperty("blockKey");
    }

    @Override
    public int getMinRow() {
        // Reads the Long boxed from the constructor's long argument; for example a minRow of 3L
        // comes back as the int 3.
        Long minRow = (Long) getProperty("minRow");
        return minRow.intValue();
    }

    @Override
    public int getMaxRow() {
        Long maxRow = (Long) getProperty("maxRow");
        return maxRow.intValue();
    }

    @Override
    public int getMinColumn() {
        Long minColumn = (Long) getProperty("minColumn");
        return minColumn.intValue();
    }

    @Override
    public int getMaxColumn() {
        Long maxColumn = (Long) getProperty("maxColumn");
        return maxColumn.intValue();
    }

    @Override
    public List<Serializable> getExcludedStacks() {
        return (List<Serializable>) getProperty("excludedStacks");
    }

    @Override
    public List<Serializable> getAvoidStacks() {
        return (List<Serializable>) getProperty("avoidStacks");
    }

    @Override
    public TimeFrame getTimeFrame() {
        return (TimeFrame) getProperty("timeFrame");
    }

    @Override
    public boolean getIsRehandle() {
        // The constructor stores a boxed boolean under this key, and the return statement unboxes
        // it to the primitive.
        Boolean isRehandle = (Boolean) getProperty("isRehandle");
        return isRehandle;
    }

    @Override
    public boolean getIsDumpItClose() {
        Boolean isDumpItClose = (Boolean) getProperty("isDumpItClose");
        return isDumpItClose;
    }

    @Override
    public boolean getIsContainerFromWS() {
        Boolean isContainerFromWS = (Boolean) getProperty("isContainerFromWS");
        return isContainerFromWS;
    }

    @Override
    public Boolean getIsContainerFromLS() {
        // Returned as Boolean rather than boolean, so a null given to the constructor reaches the
        // caller as null instead of false.
        Boolean isContainerFromLS = (Boolean) getProperty("isContainerFromLS");
        return isContainerFromLS;
    }

    @Override
    public long getNumberCheJobs() {
        // Stored from a long, so the Long cast matches and unboxing restores the original value.
        Long numberCheJobs = (Long) getProperty("numberCheJobs");
        return numberCheJobs;
    }

    @Override
    public double getCheMaxOverHeightLimit() {
        // Stored from a double, so the value was boxed as Double and this cast matches it.
        Double cheMaxOverHeightLimit = (Double) getProperty("cheMaxOverHeightLimit");
        return cheMaxOverHeightLimit;
    }

    @Override
    public Boolean getSkipReeferValidation() {
        return (Boolean) getProperty("skipReeferValidation");
    }

    @Override
    public Boolean getUseExtendedLogging() {
        return (Boolean) getProperty("useExtendedLogging");
    }

    /**
     * @return the preferred row index to start decking from, or -1 when none was set
     */
    @Override
    public int getPreferredRowIndex() {
        Long preferredRow = (Long) getProperty("preferredRowIndexToStart");
        // Example: after setPreferredRowIndexToStartDecking(5L) this returns 5, while a null
        // stored value gives -1.
        return preferredRow != null ? preferredRow.intValue() : -1;
    }

    @Override
    public List<RowColumnRange> getCheRanges() {
        // The constructor never sets this key, so it holds only what setCheRanges stored.
        return (List<RowColumnRange>) getProperty("cheRanges");
    }

    @Override
    public Boolean getConsiderAllocations() {
        return (Boolean) getProperty("considerAllocations");
    }

    @Override
    public boolean getIsProximityDecking() {
        Boolean isProximity = (Boolean) getProperty("proximityDecking");
        // A null value reads as false; otherwise the stored flag is returned.
        return isProximity != null && isProximity ? true : false;
    }

    /**
     * Takes a Long, so passing null makes getPreferredRowIndex return -1 again.
     */
    public void setPreferredRowIndexToStartDecking(Long inPreferredRowToStartDecking) {
        this.setProperty("preferredRowIndexToStart", inPreferredRowToStartDecking);
    }

    /**
     * Overrides the false default that the constructor writes.
     */
    public void setIsProximityDecking(boolean inIsProximityDecking) {
        this.setProperty("proximityDecking", inIsProximityDecking);
    }

    public void setCheRanges(List<RowColumnRange> inCheRanges) {
        this.setProperty("cheRanges", inCheRanges);
    }

    @Override
    public boolean getIsCheChasing() {
        // Constant: every context of this class reports CHE chasing, whatever the constructor was
        // given.
        return true;
    }

    @Override
    public boolean getIsTwinDecking() {
        Boolean isTwinDecking = (Boolean) getProperty("twinDecking");
        // A null value reads as false, as in getIsProximityDecking.
        return isTwinDecking != null && isTwinDecking ? true : false;
    }
}
