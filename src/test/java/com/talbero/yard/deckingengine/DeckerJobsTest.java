package com.talbero.yard.deckingengine;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.server.YardPlatform;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.IDeckingPenaltyParameters;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The yard decker, intra-block decker and rehandle decker beans choose a slot by running their measures
 * through the search. Block: rows 1..3, one section with one stack (column 1) per row; the penalties are in the store.
 */
public class DeckerJobsTest {

    /** Penalties of the default strategy: all 0 except the ones that decide the cases below. */
    static Map<String, String> penalties() {
        // Every listed penalty is 0, so only TIMDBE (50) and SLTTIR (400) weigh. Giving any other
        // id a weight may change the expected slots below.
        Map<String, String> map = new HashMap<>();
        for (String id : Arrays.asList("SLTWSR", "STKFCH", "STKFET", "STKMIX", "STKPFM", "STKPFH", "STKPFL", "STKMTY", "STKREH",
                "SLTW4X", "TIMDFS", "STK45S", "WGTHVY", "WGTLGT", "ROWMIX", "ROWMIM", "ROWMTY", "ROWOCT", "ROWOPT", "ROWSCT",
                "ROWFCT", "ROW40B", "SLTHGT", "PMMTTH", "TIMDOR", "TIMRHO", "TIMRHS", "TIMRHR", "TIMFFE", "CHETWN", "CHETWS")) {
            map.put(id, "0");
        }
        map.put("TIMDBE", "50");
        map.put("SLTTIR", "400");
        return map;
    }

    @BeforeClass
    public static void storePenalties() {
        YardPlatform.start();
        // Both tables are stored in one transaction; throwIfError turns a failed setup into a
        // class failure.
        new PersistenceTemplate(ContextHelper.getThreadUserContext()).invokeRunnable(() -> {
            YardTestUtils.setupDeckingPenaltiesForTable(penalties());
            // Strategy NOGO: empty stacks are totally restricted (32767).
            Map<String, String> noGo = penalties();
            noGo.put("STKMTY", "32767");
            YardTestUtils.setupDeckingPenaltiesForTable(noGo, "NOGO");
            // The parameters are prepared once both tables are stored.
            penaltyParameters().prepareDeckingPenalties();
        }).throwIfError();
    }

    static IDeckingPenaltyParameters penaltyParameters() {
        return (IDeckingPenaltyParameters) Roastery.getBean(IDeckingPenaltyParameters.BEAN_ID);
    }

    /** A stack of row inRow holding inTopTier tiers, in its own section. */
    public static StackInfo stack(long inRow, long inTopTier) {
        // Each stack gets its own one-column section named after its row.
        SectionInfo section = new SectionInfo("A" + inRow);
        section.setRow(inRow);
        section.setMinColumn(1);
        section.setMaxColumn(1);
        StackInfo stack = new StackInfo();
        // The gkey 100 + row stays distinct per row.
        stack.setGKey(100L + inRow);
        // Slot names are the stack name, a dot and the tier. For example, stack(2, 0) gets the
        // slot "A21.1".
        stack.setName("A" + inRow + "1");
        stack.setRowIndex(inRow);
        stack.setColumnIndex(1);
        stack.setTopTier(inTopTier);
        stack.setMaxStowableTier(4);
        stack.setEDStrategy(SharedParameters.getDefaultStrategyName());
        stack.setSectionInfo(section);
        section.populateStacksAndHungSections(new ArrayList<>(), Arrays.asList(stack));
        return stack;
    }

    /** A 40' container leaving by vessel, decking range rows 1..3, with a slot on top of each given stack. */
    public static DeckingProblemData problem(StackInfo... inStacks) {
        DeckingProblemData data = new DeckingProblemData();
        data.setDeckingPenaltyParameters(penaltyParameters());
        data.setDumpItCloseData(new DumpItCloseData());
        data.setPositionablesFetchWiMoveTimes(new HashMap<>());
        data.setBlockInfo(new BlockInfo.Builder().minRow(1L).maxRow(3L).lowRowAtWS(true).hasSideTZ(false).blockGkey(1L).build());
        data.setDeckingContainer(new DeckingContainer(5001L, "TSTU0000001", EquipBasicLengthEnum.BASIC40, EquipNominalLengthEnum.NOM40,
                259.0, null, false, false, null, LocTypeEnum.VESSEL, null, null, null, null, false, 20000.0, false,
                null, null, null, 1L, 3L, 1L, null), null);
        List<IDeckingSlot> slots = new ArrayList<>();
        for (StackInfo stack : inStacks) {
            // The slot sits one tier above the top tier: stack(1, 2) gets tier 3.
            slots.add(new DeckingSlot(stack, stack.getTopTier() + 1));
        }
        data.setDeckingSlots(slots);
        return data;
    }

    /**
     * The first choice counts as the best one. An empty result fails here, which is why the
     * no-slot case calls executeDecking directly.
     */
    public static ChosenSlot best(String inBeanId, DeckingProblemData inData) {
        List<ChosenSlot> slots = ((IDecker) Roastery.getBean(inBeanId)).executeDecking(inData);
        assertFalse(slots.isEmpty());
        return slots.get(0);
    }

    @Test
    public void testYardDeckerChoosesSlotByMeasures() {
        // All empty: the row nearest the exit wins (vessel-bound, low rows at the water side: row 1).
        ChosenSlot chosen = best(YardDecker.BEAN_ID, problem(stack(1, 0), stack(2, 0), stack(3, 0)));
        assertFalse(chosen.isFailToDeck());
        assertEquals("A11.1", chosen.getSlotName());
        // Row 1 already two high: the tier penalty (400 per tier above 1) outweighs the distance, so row 2 wins.
        assertEquals("A21.1", best(YardDecker.BEAN_ID, problem(stack(1, 2), stack(2, 0), stack(3, 0))).getSlotName());
    }

    @Test
    public void testIntraBlockDeckerChoosesSlotByMeasures() {
        // With both stacks empty, row 2 wins. Once row 2 holds one tier, the 400 tier penalty
        // sends the unit to row 3.
        assertEquals("A21.1", best(IntraBlockDecker.BEAN_ID, problem(stack(2, 0), stack(3, 0))).getSlotName());
        assertEquals("A31.1", best(IntraBlockDecker.BEAN_ID, problem(stack(2, 1), stack(3, 0))).getSlotName());
    }

    @Test
    public void testRehandleDeckerSearchesForSlot() {
        // The container sits on row 3; the search moves it to the best slot of the rehandle range.
        StackInfo current = stack(3, 1);
        // The candidates are row 1 empty and row 2 one high. The current slot on row 3 is only
        // where the unit starts.
        DeckingProblemData data = problem(stack(1, 0), stack(2, 1));
        data.setDeckingIsRehandle(true);
        data.setRowRehandleRange(3);
        // The same container is kept and given its current slot.
        data.setDeckingContainer(data.getContainerForDecking(), new DeckingSlot(current, 1L));
        assertEquals("A11.1", best(RehandleDecker.BEAN_ID, data).getSlotName());
    }

    @Test
    public void testNoSlotGivesIllegalChoice() {
        // With no stack there are no slots. The result is then a single fail-to-deck choice, not
        // an empty list.
        List<ChosenSlot> slots = ((IDecker) Roastery.getBean(YardDecker.BEAN_ID)).executeDecking(problem());
        assertEquals(1, slots.size());
        assertTrue(slots.get(0).isFailToDeck());
    }

    @Test
    public void testRestrictedPenaltyRulesOutSlot() {
        // Row 1 is nearest the exit, but its strategy forbids empty stacks: row 2 is chosen; alone, row 1 fails.
        StackInfo noGo = stack(1, 0);
        // NOGO is the table stored in setup with STKMTY at 32767, which rules out row 1 while it
        // is empty.
        noGo.setEDStrategy("NOGO");
        assertEquals("A21.1", best(IntraBlockDecker.BEAN_ID, problem(noGo, stack(2, 0))).getSlotName());
        assertTrue(best(IntraBlockDecker.BEAN_ID, problem(noGo)).isFailToDeck());
    }
}
