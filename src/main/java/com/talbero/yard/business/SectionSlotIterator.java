/*
 * Yields slot names of a yard section, one per stack-and-tier position, walking either across
 * stacks within each tier (TIER_INBOARD) or up the tiers within each stack (any other pattern).
 * The constructor fixes the stack range 0 to stack count minus one and the tier range from the
 * section's first to last tier. Each next call then advances two shared cursors by one position.
 */
package com.talbero.yard.business;

import com.talbero.xpscache.yardmodel.impl.XpsYardSection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the slots of a yard section in the order given by a slot pattern.
 */

public class SectionSlotIterator
        implements Iterator<String> {

    public SectionSlotIterator(XpsYardSection inYardSection, SlotPattern inPattern, int inDirection) {
        _yardSection = inYardSection;
        _pattern = inPattern;

        _stackIncrement = 1;
        _tierIncrement = 1;

        _startTierIndex = _yardSection.getFirstTier();
        _endTierIndex = _yardSection.getLastTier();
        _startStackIndex = 0;
        // The end stack is the last stack index, one below the stack count.
        _endStackIndex = _yardSection.getStacks().size() - 1;
        // Only the cursor that moves fastest in the chosen pattern is set back one step, so the
        // first advance lands on stack 0 and the first tier.
        if (_pattern == SlotPattern.TIER_INBOARD) {
            _currentStackIndex = _startStackIndex - _stackIncrement;
            _currentTierIndex = _startTierIndex;
        } else {
            _currentStackIndex = _startStackIndex;
            _currentTierIndex = _startTierIndex - _tierIncrement;
        }
    }

    public boolean hasNext() {
        // Iteration ends once both cursors sit on the last stack and last tier, the final position
        // of either walk.
        return _currentStackIndex != _endStackIndex || _currentTierIndex != _endTierIndex;
    }

    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Each call advances the indices before building the name, so they start one step before the first slot.
        switch (_pattern) {
            case TIER_INBOARD:
                // With 2 stacks and tiers 1 to 2, this branch gives C0T1, C1T1, C0T2, C1T2.
                if (_currentStackIndex == _endStackIndex) {
                    _currentTierIndex += _tierIncrement;
                    _currentStackIndex = _startStackIndex;
                } else {
                    _currentStackIndex += _stackIncrement;
                }
                break;
            default:
                // Same grid here gives C0T1, C0T2, C1T1, C1T2.
                if (_currentTierIndex == _endTierIndex) {
                    _currentStackIndex += _stackIncrement;
                    _currentTierIndex = _startTierIndex;
                } else {
                    _currentTierIndex += _tierIncrement;
                }
                break;
        }
        // Names follow the form C<stack>T<tier>, for example C3T2.
        return "C" + String.valueOf(_currentStackIndex) + "T" + String.valueOf(_currentTierIndex);
    }

    /**
     * Slots cannot be removed through this iterator.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }


    private XpsYardSection _yardSection = null;
    private SlotPattern _pattern = null;
    private int _startStackIndex = 0;
    private int _endStackIndex = 0;
    private int _currentStackIndex = -1;
    private int _stackIncrement = 1;
    private int _startTierIndex = 0;
    private int _endTierIndex = 0;
    private int _currentTierIndex = -1;
    private int _tierIncrement = 1;


}
