/*
 * Declares what the decking engine reads from a candidate slot: its tier, stack and keys, its
 * slot-type flags and whether it fits the allocation; the tier must not be null.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.yard.business.decking.StackInfo;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface IDeckingSlot {

    @NotNull
    Long getTier();

    boolean isReeferSlot();

    boolean isAFortyFivePreferredSlot();

    boolean isTwinDedicatedSlot();

    boolean isTwinBufferSlot();

    StackInfo getStackInfo();

    boolean isFittingAllocation();

    long getBlockGkey();

    Long getStackGkey();
}
