package com.talbero.yard.business.decking;

import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Event that signals the US has been deposited in a slot. Contains all the defining info about the slot
 * <p/>
 * This class follows the pattern of adding a bunch of constructors and allowing the important parameters to be null
 * or -1. It's merely a transport object.
 */
public class SlotChoiceCompletionEvent implements ISolveCompletionEvent {
    /**
     * Constructor that just sets the isFailedToDeck flag.
     *
     * @param inIsFailToDeck true when unable to deck a slot.
     */
    public SlotChoiceCompletionEvent(boolean inIsFailToDeck) {
        // Long.MAX_VALUE marks a failure with no usable score. This is the only constructor that
        // creates _chosenSlotMap directly, and it leaves _chosenSlotName null.
        _failedToDeck = inIsFailToDeck;
        _slotScore = Long.MAX_VALUE;
        _stackKey = null;
        _pairedStackKey = null;
        _rowIndex = -1;
        _tier = -1;
        _updatedReservations = new ArrayList<QueueJob>();
        _chosenSlotMap = new HashMap<Serializable, List<ChosenSlot>>();
    }

    /**
     * Constructor that just sets the slot and the slot score.
     *
     * @param inChosenSlotName slot name.
     * @param inSlotScore      slot score.
     */
    public SlotChoiceCompletionEvent(String inChosenSlotName, long inSlotScore) {
        // _failedToDeck stays false by default. _chosenSlotMap comes from its field initializer,
        // so toString and getChosenSlotMap never see null.
        _chosenSlotName = inChosenSlotName;
        _slotScore = inSlotScore;
        _stackKey = null;
        _pairedStackKey = null;
        _rowIndex = -1;
        _tier = -1;
        _updatedReservations = new ArrayList<QueueJob>();
    }

    /**
     * Constructor that just sets the stackKey and slot score.
     *
     * @param inStackKey  ufv key.
     * @param inSlotScore calculated slot score.
     */
    public SlotChoiceCompletionEvent(Long inStackKey, long inSlotScore) {
        // _pairedStackKey is left at its default null.
        _chosenSlotName = null;
        _stackKey = inStackKey;
        _slotScore = inSlotScore;
        _rowIndex = -1;
        _tier = -1;
        _updatedReservations = new ArrayList<QueueJob>();
    }

    /**
     * Constructor that just sets the stackKey, the paired stackKey and slot score.
     *
     * @param inStackKey       -
     * @param inPairedStackKey -
     * @param inSlotScore      -
     */
    public SlotChoiceCompletionEvent(Long inStackKey, Long inPairedStackKey, long inSlotScore) {
        // _chosenSlotName is left at its default null.
        _stackKey = inStackKey;
        _pairedStackKey = inPairedStackKey;
        _slotScore = inSlotScore;
        _rowIndex = -1;
        _tier = -1;
        _updatedReservations = new ArrayList<QueueJob>();
    }
    /**
     * Constructor that sets the slot.
     *
     * @param inStackKey   ufv key.
     * @param inChosenSlotName slot name.
     * @param inSlotScore      slot score.
     * @param inTier           target tier on the selected slot.
     * @param inRowIndex       target row on the selected slot.
     */
    public SlotChoiceCompletionEvent(String inChosenSlotName, Serializable inStackKey,
                                     long inSlotScore, long inRowIndex, long inTier) {
        // _pairedStackKey is left null. -1 is used elsewhere to mean no row or tier.
        _chosenSlotName = inChosenSlotName;
        _slotScore = inSlotScore;

        _stackKey = inStackKey;
        _rowIndex = inRowIndex;
        _tier = inTier;
        _updatedReservations = new ArrayList<QueueJob>();
    }

    /**
     * Constructor that sets the slot and including paired unit.
     * @param inChosenSlotName -
     * @param inStackKey       -
     * @param inPairedStackKey -
     * @param inSlotScore      -
     * @param inRowIndex       -
     * @param inTier           -
     */
    public SlotChoiceCompletionEvent(String inChosenSlotName, Serializable inStackKey,
                                     Serializable inPairedStackKey,
                                     long inSlotScore, long inRowIndex, long inTier) {
        _chosenSlotName = inChosenSlotName;
        _slotScore = inSlotScore;

        _stackKey = inStackKey;
        _pairedStackKey = inPairedStackKey;
        _rowIndex = inRowIndex;
        _tier = inTier;
        _updatedReservations = new ArrayList<QueueJob>();
    }

    /**
     * Gets the chosen slot name. Null if one was not chosen.
     *
     * @return Name of chosen slot.
     */
    public String getChosenSlotName() {
        return _chosenSlotName;
    }

    /**
     * Getter for the final slot score.
     *
     * @return the final slot score
     */
    public long getSlotScore() {
        return _slotScore;
    }

    public void setSlotScore(long inScore) {
        _slotScore = inScore;
    }

    /**
     * Gets chosen ufv key.
     *
     * @return Ufv database key of the chosen slot.
     */
    public Serializable getStackKey() {
        return _stackKey;
    }

    public Serializable getPairedStackKey() {
        return _pairedStackKey;
    }

    /**
     * Gets chosen row index.
     *
     * @return (Yard) Row index of the chosen slot.
     */
    public long getRowIndex() {
        return _rowIndex;
    }

    /**
     * Gets chosen tier.
     *
     * @return (Yard) Tier of the chosen slot.
     */
    public long getTier() {
        return _tier;
    }

    /**
     * Returns true if place was not found in the yard.
     *
     * @return true if place was not found in the yard.
     */
    public boolean isFailedToDeck() {
        return _failedToDeck;
    }

    /**
     * Set updated reservations to allow retiring during Queue Job callback.
     *
     * @param inUpdatedReservations Collection of reservations updated during solving.
     */
    public void setUpdatedReservations(Collection<QueueJob> inUpdatedReservations) {
        // Replaces the list made in the constructor rather than adding to it. A null passed here
        // is stored as is.
        _updatedReservations = inUpdatedReservations;
    }

    /**
     * Gets updated reservations to for retiring during Queue Job callback.
     *
     * @return Collection of reservations updated during solving.
     */
    public Collection<QueueJob> getUpdatedReservations() {
        return _updatedReservations;
    }

    /**
     * toString
     *
     * @return the single slot choice, or the first chosen slot of every ufv in the map.
     */
    @Override
    public String toString() {
        // With no per-unit choices recorded, this prints the single-slot fields. _rowIndex and
        // _pairedStackKey are left out of the text.
        if(_chosenSlotMap.isEmpty()) {
            return new StringBuilder().append("SlotChoiceCompletionEvent{_chosenSlotName='").append(_chosenSlotName).append('\'').append(", _stackKey=").append(_stackKey).
                    append(", _tier=").append(_tier).append(", _slotScore=").append(_slotScore).append(", _failedToDeck=").append(_failedToDeck).append('}').toString();
        }
        StringBuilder resultStr = new StringBuilder("");
        for (Map.Entry<Serializable, List<ChosenSlot>> mapEntry : _chosenSlotMap.entrySet()) {
            // Units with an empty slot list are skipped. Only the first chosen slot of each unit
            // is printed, and order follows HashMap iteration, so it is unspecified.
            if (!mapEntry.getValue().isEmpty()) {
                ChosenSlot cSlot = mapEntry.getValue().get(0);
                resultStr = resultStr.append(mapEntry.getKey()).append(" : ").append(cSlot.getSlotName()).append(" ").append(cSlot.getTier())
                        .append(" ").append(cSlot.getScore()).append(" ").append(cSlot.isFailToDeck()).append(" ;   ");
            }
        }
        return resultStr.toString();
    }

    /**
     * Set chosen slot
     * @param inUfvKey - stackkey of the _ufv.
     * @param inSlotsForDecking - List of chosen slots for decking.
     */
    public void addPartialSlotChoiceToMap(Serializable inUfvKey, @NotNull List<ChosenSlot> inSlotsForDecking) {
        // A second call for the same key replaces that unit's earlier list. The list is stored by
        // reference, so changes the caller makes later show up here.
        _chosenSlotMap.put(inUfvKey, inSlotsForDecking);
    }

    /**
     * Returns the map of ufv key to the chosen slots for decking that unit.
     * @return map of ufv key to its chosen slots.
     */
    public Map<Serializable, List<ChosenSlot>> getChosenSlotMap() {
        // Returns the live map, so callers' changes affect toString and any later reader.
        return _chosenSlotMap;
    }

    //~ Instance Data --------------------------------------------------------------------

    private String _chosenSlotName;
    private boolean _failedToDeck;
    /**
     * Lower-is-better isn't shown, but the failure constructor uses Long.MAX_VALUE as the score it
     * can't beat.
     */
    private long _slotScore;
    private Serializable _stackKey;
    private Serializable _pairedStackKey;
    /**
     * -1 unless set by one of the constructors that take a row and tier.
     */
    private long _rowIndex;
    private long _tier;
    /**
     * Always set to a fresh empty list by the constructors, so it is non-null unless a caller
     * passes null to the setter.
     */
    private Collection<QueueJob> _updatedReservations; // Used for retiring during JobListener callback.
    private Map<Serializable, List<ChosenSlot>> _chosenSlotMap = new HashMap<Serializable, List<ChosenSlot>>();
}
