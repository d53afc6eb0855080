/*
 * Records the outcome of choosing a yard slot for a unit: stack key, slot name, tier, row index
 * and score, an optional twin slot, and a fail-to-deck flag. During decking, the caller fills a
 * scores map and a details map, through updateDeckingDetailsMap and
 * addPenaltiesAndAlternativeSlotsToDeckingDetails. addPenaltiesAndAlternativeSlotsToDeckingDetails
 * nests the scores map and the penalties of alternative slots into the details map.
 * createDeckingHistoryRecord then turns this state into a DeckingHistory record unless decking
 * failed, and getChosenTwinSlot builds the mirrored slot for a twin. Stack keys, slot names and
 * row indexes are fixed at construction; tier, score, fail flag, decking type and execution time
 * can change later.
 */
package com.talbero.yard.business.decking;

import com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum;
import com.talbero.inventory.business.atoms.DeckingTypeEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DomainObject to track the slot chosen for a container
 *
 */
public class ChosenSlot implements Serializable {

	/**
	 * Placeholder form: every numeric field is -1 and every key and name is null, so only the fail
	 * flag carries meaning.
	 */
	public ChosenSlot(boolean inFailToDeck) {
        this._scTier = -1;
        this._scScore = -1;
        this._scRowIndex = -1;
        this._scTwinRowIndex = -1;
        this._slotName = null;
        this._scTwinSlotName = null;
        this._scStackKey = null;
        this._scTwinStackKey = null;
        this._scFailToDeck = inFailToDeck;
    }

    /**
     * Single-slot form: the stack key is the stack's gkey, or null when no stack is passed, the
     * row index stays -1, and the slot never starts as a failure.
     */
    public ChosenSlot(YardStack inStack, long inTier, long inScore, String inSlotName) {
        this._scTier = inTier;
        this._scScore = inScore;
        this._slotName = inSlotName;
        this._scTwinSlotName = null;
        this._scRowIndex = -1;		
        this._scTwinRowIndex = -1;
        this._scStackKey = (inStack != null ? inStack.getAbnGkey() : null);
        this._scTwinStackKey = null;
        this._scFailToDeck = false;
    }
    public ChosenSlot(Serializable inStackKey, String inSlotName, long inTier, long inScore, long inRowIndex, boolean inFailToDeck) {
        this._scStackKey = inStackKey;
        this._scTwinStackKey = null;
        this._scTier = inTier;
        this._scScore = inScore;
        this._scRowIndex = inRowIndex;
        this._scTwinRowIndex = -1;
        this._slotName = inSlotName;
        this._scTwinSlotName = null;
        this._scFailToDeck = inFailToDeck;
    }
    /**
     * Twin form: keys, names and row indexes come in pairs, and getChosenTwinSlot calls this with
     * each pair swapped.
     */
    public ChosenSlot(Serializable inStackKey, Serializable inTwinStackKey, String inSlotName, String inTwinSlotName, long inTier, long inScore, long inRowIndex, long inTwinRowIndex, boolean inFailToDeck) {
        this._scStackKey = inStackKey;
        this._scTwinStackKey = inTwinStackKey;
        this._scRowIndex = inRowIndex;
        this._scTwinRowIndex = inTwinRowIndex;
        this._slotName = inSlotName;
        this._scTwinSlotName = inTwinSlotName;
        this._scTier = inTier;
        this._scScore = inScore;
        this._scFailToDeck = inFailToDeck;
    }

    public boolean isFailToDeck() {
        return _scFailToDeck;
    }

    public void setFailToDeck(boolean inScFailToDeck) {
        this._scFailToDeck = inScFailToDeck;
    }

    public Serializable getStackKey() {
        return this._scStackKey;
    }

    public Serializable getTwinStackKey() {
      return this._scTwinStackKey;
    }
    
    public long getTier() {
        return this._scTier;
    }

    public long getScore() {
        return this._scScore;
    }

    public void setScore(long inScore) {
        this._scScore = inScore;
    }

    public void setScTier(long inScTier) {
        this._scTier = inScTier;
    }

    public String getSlotName() {
        return _slotName;
    }
    
    public String getTwinSlotName() {
        return _scTwinSlotName;
    }

    public long getRowIndex() {
        return _scRowIndex;
    }
    
    public long getTwinRowIndex() {
        return _scTwinRowIndex;
    }

    public long getExecutionTime() {
        return _executionTime;
    }

    public void setExecutionTime(long inExecutionTime) {
        this._executionTime = inExecutionTime;
    }

    /**
     * Fills solver context into the details map, overwriting values already stored under the same
     * keys. The thread name comes from the calling thread, so the entry reflects whichever thread
     * makes this call. A null filter or group name is stored as readable placeholder text, while a
     * null penalty set or traffic-regimes map leaves that key as it was.
     */
    public void updateDeckingDetailsMap(
            @NotNull String inConfigProviderClassName,
            @NotNull String inDataProviderClassName,
            @NotNull String inSolveStrategyClassName,
            @Nullable String inPenaltySet,
            @Nullable Map<String,String> inTrafficRegimes,
            boolean inN4detectsAG,
            @Nullable String inAllocationFilterName,
            @Nullable String inAllocationGroupName) {
        _deckingDetailsMap.put(DeckingDetailsFieldsEnum.THREAD_NAME.getKey(), Thread.currentThread().getName());
        _deckingDetailsMap.put(DeckingDetailsFieldsEnum.CONFIG_PROVIDER.getKey(), inConfigProviderClassName);
        _deckingDetailsMap.put(DeckingDetailsFieldsEnum.DATA_PROVIDER.getKey(), inDataProviderClassName);
        _deckingDetailsMap.put(DeckingDetailsFieldsEnum.SOLVE_STRATEGY.getKey(), inSolveStrategyClassName);
        if (inN4detectsAG) {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALLOCATION_GROUP_ASSIGNED_BY.getKey(), N4_DECKING);
        } else {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALLOCATION_GROUP_ASSIGNED_BY.getKey(), XPS_N4FACT_SERVER);
        }

        if (inAllocationFilterName != null) {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME.getKey(), inAllocationFilterName);
        } else {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME.getKey(), "No matching allocation filter");
        }

        if (inAllocationGroupName != null) {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALLOCATION_GROUP_NAME.getKey(), inAllocationGroupName);
        } else {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALLOCATION_GROUP_NAME.getKey(), "No matching allocation group");
        }
        if (inPenaltySet != null) {
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.PARAMETER_SET.getKey(), inPenaltySet);
        }
        if (inTrafficRegimes != null) {
            // The map is stored by reference, so later changes the caller makes to it also show in
            // the details.
            _deckingDetailsMap.put(DeckingDetailsFieldsEnum.TRAFFIC_REGIMES.getKey(), inTrafficRegimes);
        }
    }
    
    @Override
    public String toString() {
        // Twin fields, score, decking type and execution time are not part of this text.
        return "[stack gkey=" + _scStackKey + "; tier=" +_scTier + "; slot name=" + _slotName + "; row index=" + _scRowIndex + "; ftd=" + _scFailToDeck +"]";
    }

    public Map<String,Serializable> getDeckingScoresMap() {
        return _deckingScoresMap;
    }

    public Map<String,Object> getDeckingDetailsMap() {
        return _deckingDetailsMap;
    }

    public DeckingTypeEnum getDeckingType() {
        return _deckingType;
    }

    public void setDeckingType(DeckingTypeEnum inDeckingType) {
        _deckingType = inDeckingType;
    }

    public DeckingHistory createDeckingHistoryRecord(@NotNull UnitFacilityVisit inUfv) {
        return createDeckingHistoryRecord(inUfv, false);
    }

    /**
     * Returns null for a fail-to-deck slot, otherwise hands the current details map and fields to
     * DeckingHistory, so the details should be complete before this call. For twin decking the
     * type key gets " - Twin" appended, so a key K is recorded as "K - Twin".
     */
    public DeckingHistory createDeckingHistoryRecord(@NotNull UnitFacilityVisit inUfv, boolean inIsTwinDecking) {
        if (_scFailToDeck) {
            return null;
        }
        String slotName = _slotName;
        Serializable stackKey = _scStackKey;
        String deckingType = _deckingType.getKey();
        if (inIsTwinDecking){
          deckingType += " - Twin";
        }
	    return DeckingHistory.createDeckingHistoryRecordForValidSlot(inUfv, slotName, _scTier, stackKey, _deckingDetailsMap, deckingType, _scScore, _executionTime);
    }

    /**
     * Stores the scores map itself under APPLIED_PENALTIES, then numbers from 1 each listed slot
     * whose name is non-null and differs from this slot's name. Skipped slots use no number, so
     * for the list [A, B, C] with B chosen, A becomes entry 1 and C becomes entry 2. If this
     * slot's name is null, every named slot is added.
     */
    public void addPenaltiesAndAlternativeSlotsToDeckingDetails(@Nullable List<ChosenSlot> inChosenSlotList) {

        _deckingDetailsMap.put(DeckingDetailsFieldsEnum.APPLIED_PENALTIES.getKey(), _deckingScoresMap);
        if (inChosenSlotList == null) {
            return;
        }
        int i = 1;
        for (ChosenSlot slot : inChosenSlotList) {
            if (slot.getSlotName() != null && !slot.getSlotName().equals(getSlotName())) {
                _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_TITLE.getKey() + i,
                        slot.getSlotName());
                // Passing null only puts the alternative's own scores map into its details, so the
                // next line can read it back without recursing into further alternatives; this
                // changes the alternative's details map.
                slot.addPenaltiesAndAlternativeSlotsToDeckingDetails(null);
                Map<String,Object> altSlotDetails = slot.getDeckingDetailsMap();
                Object altSlotPenalties = altSlotDetails.get(DeckingDetailsFieldsEnum.APPLIED_PENALTIES.getKey());
                _deckingDetailsMap.put(DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_PENALTIES.getKey() + i, altSlotPenalties);
                i++;
            }
        }
    }

    /**
     * Returns null when there is no twin slot name; otherwise the result has tier, score and
     * execution time copied, fail flag false and the default decking type. Each map is shared by
     * reference only when it is non-empty, so writes through either slot then show on both; an
     * empty map is not shared, and the twin keeps its own new one.
     */
    public ChosenSlot getChosenTwinSlot(){
      ChosenSlot twinChosenSlot = null;
      if(getTwinSlotName() != null){
        twinChosenSlot = new ChosenSlot(this.getTwinStackKey(), this.getStackKey(), this.getTwinSlotName(), this.getSlotName(), this.getTier(), this.getScore(), this.getTwinRowIndex(), this.getRowIndex(), false);
        if (!_deckingDetailsMap.isEmpty()) {
          twinChosenSlot.setDeckingDetailsMap(_deckingDetailsMap);
        }
        if (!_deckingScoresMap.isEmpty()) {
          twinChosenSlot.setDeckingScoresMap(_deckingScoresMap);
        }
        twinChosenSlot.setExecutionTime(this._executionTime);
      }
      return twinChosenSlot;
    }

    private void setDeckingDetailsMap(Map<String,Object> inDeckingDetailsMap){
      _deckingDetailsMap = inDeckingDetailsMap;
    }
    
    private void setDeckingScoresMap(Map<String,Serializable> inDeckingScoresMap){
      _deckingScoresMap = inDeckingScoresMap;
    }
    
    private Map<String,Object> _deckingDetailsMap = new HashMap<>();
    /**
     * A TreeMap, so the scores iterate in key order when nested into the details.
     */
    private Map<String,Serializable> _deckingScoresMap = new TreeMap<>();
    private DeckingTypeEnum _deckingType = DeckingTypeEnum.UNDEFINED;
    final Serializable _scStackKey;
    final Serializable _scTwinStackKey;
    long _scTier;
    final String _slotName;
    final String _scTwinSlotName;
    final long _scRowIndex;
    final long _scTwinRowIndex;
    long _scScore;
    boolean _scFailToDeck;
    long _executionTime;
    /**
     * The two values stored under ALLOCATION_GROUP_ASSIGNED_BY, chosen by the inN4detectsAG flag.
     */
    private static final String N4_DECKING = "N4 Decking";
    private static final String XPS_N4FACT_SERVER = "XPS N4FACT Server";
}
