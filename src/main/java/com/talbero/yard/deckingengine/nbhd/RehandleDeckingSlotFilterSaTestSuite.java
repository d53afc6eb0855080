/*
 * Exercises RehandleDeckingSlotFilter, whose test method returns true to keep a decking slot and
 * false to filter it out. Each test method builds a fresh filter so its include flags start at
 * their defaults. It then feeds the filter slots built from DeckingSlotBuilder.defaultValues()
 * with one or two fields changed. The cases cover stack status codes, tier limits, imminent and
 * planned moves, and how the two include flags combine with each other and with the status check.
 */
package com.talbero.yard.deckingengine.nbhd;

import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.apache.log4j.Logger;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RehandleDeckingSlotFilterSaTestSuite {

    private static final Logger LOGGER = Logger.getLogger(RehandleDeckingSlotFilterSaTestSuite.class);

    @Test
    public void testStackStatusString() {
        // A new filter per test method matters because the include setters change the instance's
        // state for every later call on it.
        RehandleDeckingSlotFilter deckingSlotFilter = new RehandleDeckingSlotFilter();

        // Temp block and men working statuses are set through their own builder methods. The
        // impediment cases below pass a raw four-character string: a single-letter code followed
        // by three spaces.
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
                .withTempBlockStackStatus()
                .build();
        assertFalse("Temp block stacks should be filtered", deckingSlotFilter.test(slot));

        slot = DeckingSlotBuilder.defaultValues()
                .withStackStatusString("A   ")
                .build();
        assertFalse("Aisle impediment stacks should be filtered", deckingSlotFilter.test(slot));

        slot = DeckingSlotBuilder.defaultValues()
                .withStackStatusString("R   ")
                .build();
        assertFalse("Roadway impediment stacks should be filtered", deckingSlotFilter.test(slot));

        slot = DeckingSlotBuilder.defaultValues()
                .withStackStatusString("B   ")
                .build();
        assertFalse("Building impediment stacks should be filtered", deckingSlotFilter.test(slot));

        slot = DeckingSlotBuilder.defaultValues()
                .withStackStatusString("P   ")
                .build();
        assertFalse("Pole impediment stacks should be filtered", deckingSlotFilter.test(slot));

        slot = DeckingSlotBuilder.defaultValues()
                .withMenWorkingStackStatus()
                .build();
        assertFalse("Men working stacks should be filtered", deckingSlotFilter.test(slot));

        // A blank status and a null status both carry no code, so each is expected to pass; the
        // null case also shows the filter returns normally when the string is missing.
        slot = DeckingSlotBuilder.defaultValues()
                .withStackStatusString("    ")
                .build();
        assertTrue("Empty status strings should not be filtered", deckingSlotFilter.test(slot));

        slot = DeckingSlotBuilder.defaultValues()
                .withStackStatusString(null)
                .build();
        assertTrue("Null status strings should not be filtered", deckingSlotFilter.test(slot));
    }

    @Test
    public void testFullStacks() {
        // The tiers are longs. The only passing case here puts the slot one tier above the top
        // tier and level with the max stowable tier.
        RehandleDeckingSlotFilter deckingSlotFilter = new RehandleDeckingSlotFilter();

        // Slot tier 5 equals top tier 5, so the slot is not above the current top of the stack; it
        // is expected to be filtered even though it is within max stowable tier 5.
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
                .withMaxStowableTier(5L)
                .withTopTier(5L)
                .withSlotTier(5L)
                .build();
        assertFalse("Full stacks should be filtered", deckingSlotFilter.test(slot));

        // Slot tier 6 is above max stowable tier 5.
        slot = DeckingSlotBuilder.defaultValues()
                .withMaxStowableTier(5L)
                .withTopTier(5L)
                .withSlotTier(6L)
                .build();
        assertFalse("If the max stowable tier is less than the slot tier, it should be filtered", deckingSlotFilter.test(slot));

        // Top tier 4 is above slot tier 3, so the slot would sit inside the existing stack.
        slot = DeckingSlotBuilder.defaultValues()
                .withMaxStowableTier(5L)
                .withTopTier(4L)
                .withSlotTier(3L)
                .build();
        assertFalse("If the top tier is greater than the slot tier, it should be filtered", deckingSlotFilter.test(slot));

        DeckingSlotBuilder.defaultValues()
                .withMaxStowableTier(5L)
                .withTopTier(4L)
                .withSlotTier(null)
                .build();
        assertFalse("If the slot tier is null, it should be filtered", deckingSlotFilter.test(slot));

        // Max 5, top 4, slot 5: the slot is one above the top and not above the max, so it is
        // kept.
        slot = DeckingSlotBuilder.defaultValues()
                .withMaxStowableTier(5L)
                .withTopTier(4L)
                .withSlotTier(5L)
                .build();
        assertTrue("If the max stowable tier is greater than or equal to the slot tier, it should not be filtered", deckingSlotFilter.test(slot));
    }

    @Test
    public void testImminentStacks() {
        RehandleDeckingSlotFilter deckingSlotFilter = new RehandleDeckingSlotFilter();

        // Each slot sets a single imminent move count to 1 at slot tier 3 on top of the defaults,
        // isolating the imminent check from the tier rules.
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
                .withSlotTier(3L)
                .withMovesImminentFetch(1L)
                .build();
        assertFalse("If there is an imminent fetch, it should be filtered", deckingSlotFilter.test(slot));

        IDeckingSlot slot2 = DeckingSlotBuilder.defaultValues()
                .withSlotTier(3L)
                .withMovesImminentPut(1L)
                .build();
        assertFalse("If there is an imminent put, it should be filtered", deckingSlotFilter.test(slot2));

        // The flag is switched on after the first two assertions and the same slots are reused, so
        // the changed result comes from the flag alone.
        deckingSlotFilter.setIncludeImminentStacks(true);
        assertTrue("If there is an imminent fetch, it should not be filtered, if we disable the check", deckingSlotFilter.test(slot));
        assertTrue("If there is an imminent put, it should not be filtered, if we disable the check", deckingSlotFilter.test(slot2));
    }

    @Test
    public void testPlannedStacks() {
        RehandleDeckingSlotFilter deckingSlotFilter = new RehandleDeckingSlotFilter();

        // Planned moves use the fetch and put counts without the imminent prefix. They are
        // governed by the separate setIncludePlannedOrRehandleStacks flag.
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
                .withSlotTier(3L)
                .withMovesFetch(1L)
                .build();
        assertFalse("If there is an fetch, it should be filtered", deckingSlotFilter.test(slot));

        IDeckingSlot slot2 = DeckingSlotBuilder.defaultValues()
                .withSlotTier(3L)
                .withMovesPut(1L)
                .build();
        assertFalse("If there is an put, it should be filtered", deckingSlotFilter.test(slot2));

        deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
        assertTrue("If there is an fetch, it should not be filtered, if we disable the check", deckingSlotFilter.test(slot));
        assertTrue("If there is an put, it should not be filtered, if we disable the check", deckingSlotFilter.test(slot2));
    }

    @Test
    public void testMixedConditions() {
        RehandleDeckingSlotFilter deckingSlotFilter = new RehandleDeckingSlotFilter();

        // This slot has both an imminent fetch and a planned fetch. The steps below try both flags
        // at their defaults, each flag on alone, and then both on.
        IDeckingSlot slot = DeckingSlotBuilder.defaultValues()
                .withSlotTier(3L)
                .withMovesImminentFetch(1L)
                .withMovesFetch(2L)
                .build();

        assertFalse("If there are fetch moves, it should be filtered", deckingSlotFilter.test(slot));

        // Setting the imminent flag to false explicitly matches the default seen in
        // testImminentStacks, so only the planned flag is lifted here.
        deckingSlotFilter.setIncludeImminentStacks(false);
        deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
        assertFalse("There are still imminent fetch moves, it should be filtered", deckingSlotFilter.test(slot));

        deckingSlotFilter.setIncludeImminentStacks(true);
        deckingSlotFilter.setIncludePlannedOrRehandleStacks(false);
        assertFalse("There are still fetch moves, it should be filtered", deckingSlotFilter.test(slot));

        // The slot passes only with both flags on, which shows the two move checks are independent
        // and each must be lifted.
        deckingSlotFilter.setIncludeImminentStacks(true);
        deckingSlotFilter.setIncludePlannedOrRehandleStacks(true);
        assertTrue("All moves allowed, it should not be filtered", deckingSlotFilter.test(slot));

        // Same moves plus a temp block status: the include flags lift only the move checks, so the
        // status check still filters the slot.
        IDeckingSlot slot2 = DeckingSlotBuilder.defaultValues()
                .withSlotTier(3L)
                .withMovesImminentFetch(1L)
                .withMovesFetch(2L)
                .withTempBlockStackStatus()
                .build();

        assertFalse("All moves allowed but still temp blocked, it should be filtered", deckingSlotFilter.test(slot2));
    }
}
