/*
 * Names the slot patterns, from none and fill through the tier, stack, twin, paired and slaved
 * variants.
 */
package com.talbero.yard.business;

public enum SlotPattern {
	 NONE, FILL, TIER_INBOARD, TIER_OUTBOARD, TIER_CENTER, STACK_INBOARD,
	 STACK_OUTBOARD, STACK_CENTER, TIER_TWIN_INBOARD, TIER_TWIN_OUTBOARD,
	 STACK_TWIN_INBOARD, STACK_TWIN_OUTBOARD, PAIRED20_INBOARD, PAIRED20_OUTBOARD,
	 SLAVED20;
}
