package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.extension.business.Extension;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.optimization.business.model.ProblemSolution;
import com.talbero.optimization.portal.ISolveContext;
import com.talbero.optimization.portal.api.ISolveStrategy;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.deckingengine.DeckerJobsTest;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The invokers build their solve context and hand it to the problem solution of their problem type. The
 * solve strategies are groovy system extensions the tree does not hold, so the tests first run with none configured,
 * then configure one whose strategy records the context and answers with a slot. Also the older heuristic's stack scores.
 */
public class DeckerInvokerJobsTest extends BaseN4Test implements YardStowValidatorMixin {

    /**
     * Runs once for the class, before any fixture is written, so every test here sees the same
     * stored penalties.
     */
    @BeforeClass
    public static void startPlatform() {
        DeckerJobsTest.storePenalties();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /** The solve strategy of the configured problem solution: records its context, answers slot A11.1. */
    public static class RecordingStrategy implements ISolveStrategy {
        /**
         * Only the strategy's class name reaches the extension, so the test never holds the
         * instance; the context is kept statically and read after the solve. Each solve overwrites
         * it, so a test must run its own solve before reading it.
         */
        static ISolveContext _context;
        private IProblemSolver _solver;

        public void setProblemSolver(IProblemSolver inSolver) {
            _solver = inSolver;
        }

        public IProblemSolver getProblemSolver() {
            return _solver;
        }

        public ISolveCompletionEvent executeStrategy() {
            _context = _solver.getSolveContext();
            try {
                // Makes every solve last at least 20 ms, which the execution-time assertions of
                // both invoker tests rely on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            // The fixed slot name A11.1 is what the transfer-zone test asserts.
            SlotChoiceCompletionEvent event = new SlotChoiceCompletionEvent("A11.1", 101L, 5L, 1L, 1L);
            // Only the yard decker context carries a decking container key. For any other context
            // the map is returned empty.
            if (_context instanceof IYardDeckerSolveContext) {
                event.getChosenSlotMap().put(((IYardDeckerSolveContext) _context).getDeckingContainerKey(),
                        Collections.singletonList(new ChosenSlot(101L, "A11.1", 1L, 5L, 1L, false)));
            }
            return event;
        }
    }

    /**
     * Shared across tests and emptied after each, so a test starts with no problem solution of its
     * own.
     */
    private static final List<ProblemSolution> CONFIGURED = new ArrayList<>();

    @After
    public void forgetSolutions() {
        // Removing the rows matters: the tests first assert that nothing decks while no solution
        // exists for their problem type.
        CONFIGURED.forEach(HibernateApi.getInstance()::delete);
        CONFIGURED.clear();
    }

    /** Stores a problem solution with the recording strategy for the problem type (in the platform, a database row). */
    private void configure(YardProblemTypeEnum inType) {
        ProblemSolution solution = new ProblemSolution();
        solution.setPrbsolProblemTypeGkey(inType.getId());
        session().openAndRun(() -> {
            // The extension is created in the same session that saves the solution referring to
            // it.
            solution.setSolutionSolveStrategy(Extension.createOrUpdate(RecordingStrategy.class.getName(), null, null, null, null));
            HibernateApi.getInstance().save(solution);
        });
        // Recorded outside the session so the @After method deletes it whatever the test does
        // next.
        CONFIGURED.add(solution);
    }

    @Test
    public void testYardDeckerInvokerSolvesWithProblemSolution() {
        // No problem solution for YARD_DECKER: no result.
        assertNull(session().openAndGet(() -> YardDeckerInvoker.findYardDeckingSolution(5L, TimeFrame.CURRENT, false, false, false)));
        // From here the recording strategy answers. The flags after the timeframe come back below
        // as chasing true and twin decking false.
        configure(YardProblemTypeEnum.YARD_DECKER);
        Map<Serializable, List<ChosenSlot>> slots = session().openAndGet(
                () -> YardDeckerInvoker.findYardDeckingSolution(5L, TimeFrame.IMMINENT, true, false, false));
        // Set by the strategy during the solve above.
        IYardDeckerSolveContext context = (IYardDeckerSolveContext) RecordingStrategy._context;
        assertEquals(Long.valueOf(5L), context.getDeckingContainerKey());
        assertEquals(TimeFrame.IMMINENT, context.getTimeFrame());
        assertTrue(context.getIsCheChasing());
        assertFalse(context.getIsTwinDecking());
        // The invoker stamps the whole solve time on every chosen slot.
        assertTrue(slots.get(5L).get(0).getExecutionTime() >= 20);
    }

    /**
     * Always decks from block A with an undefined transfer type. A null bin list means no
     * preferred transfer zone.
     */
    private TransferZoneDeckerInvoker tzInvoker(List<WorkInstruction> inWis, List<AbstractBin> inPreferredBins) {
        return new TransferZoneDeckerInvoker(inWis, "A", StackBlock.findStackBlock("A"), null, null,
                QueueServerClass.getUndefinedTransferTypeRequest(), inPreferredBins, null, null);
    }

    /** Block A with transfer zone T, a unit in A (put in outUnit) and a yard-move WI for it to T. */
    private WorkInstruction wi(UfvBuilder[] outUnit) {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // Handed back through the one-element array because the method returns the WI.
        outUnit[0] = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        // Created after the models are written, since the WI refers to the written unit.
        Long wiGkey = createWiForUfv(outUnit[0], yard.coordinate("T", 1, 1, 1), WiMoveStageEnum.PLANNED);
        return session().openAndGet(() -> WorkInstruction.hydrate(wiGkey));
    }

    @Test
    public void testTransferZoneDeckerInvokerDecksToAssociatedTz() {
        UfvBuilder[] unit = new UfvBuilder[1];
        List<WorkInstruction> wis = Collections.singletonList(wi(unit));
        session().openAndRun(() -> {
            // No problem solution for TZ_DECKER: no TZ gives a slot.
            assertTrue(tzInvoker(wis, null).invoke(false).isFailedToDeck());
        });
        configure(YardProblemTypeEnum.TZ_DECKER);
        session().openAndRun(() -> {
            TransferZoneDeckerInvoker invoker = tzInvoker(wis, null);
            // Read back below as the context's transferring-into-stowage-block flag.
            invoker.setTransferringIntoBlock(true);
            SlotChoiceCompletionEvent event = invoker.invoke(false);
            assertEquals("A11.1", event.getChosenSlotName());
            // The strategy leaves this map empty for a transfer-zone context, so the entry and its
            // time here do not come from the strategy.
            assertTrue(event.getChosenSlotMap().get(unit[0].getUfvGkey()).get(0).getExecutionTime() >= 20);
            TransferZoneDeckerSolveContext context = (TransferZoneDeckerSolveContext) RecordingStrategy._context;
            // The invoker was built for block A, yet the context names transfer zone T.
            assertEquals(StackBlock.findStackBlock("T").getAbnGkey(), context.getTzBlockGkey());
            assertTrue(context.getTransferringIntoStowageBlock());
        });
    }

    /** Transfer-zone decker rules: empty WI list, hard TZ preference, and the params-provider extension preferred TZs need. */
    @Test
    public void testTransferZoneDeckerRules() {
        List<WorkInstruction> wis = Collections.singletonList(wi(new UfvBuilder[1]));
        configure(YardProblemTypeEnum.TZ_DECKER);
        session().openAndRun(() -> {
            try {
                // Refused with a BizViolation; only the WI list differs from the calls that deck.
                tzInvoker(new ArrayList<>(), null).invoke(false);
                fail("an empty WI list must be refused");
            } catch (BizViolation expected) {
                // expected
            }
            // Hard preference without a preferred TZ decks nowhere.
            TransferZoneDeckerInvoker hard = tzInvoker(wis, null);
            hard.setHardTzPreference(true);
            assertTrue(hard.invoke(false).isFailedToDeck());
            // A preferred TZ decked well enough spares the others; how well is told by code extension BaseTZDeckerParamsProvider.
            try {
                // Same WIs, now with T preferred. Without the parameters extension the call fails
                // with the message key checked below.
                tzInvoker(wis, Collections.singletonList(StackBlock.findStackBlock("T"))).invoke(false);
                fail("the TZ decker parameters extension is missing");
            } catch (BizViolation expected) {
                assertEquals(YardPropertyKeys.NO_ACTIVE_EXTENSION, expected.getMessageKey());
            }
        });
    }

    /** The older heuristic for a 40' vessel-bound unit on rows 1..3 of a block of 5, low rows at the water side. */
    private static IntraBlockDeckerSolver solver(StackInfo[] inStacks, double inCheMaxLiftOverHeight) {
        // The unit key 5 matches the key the invoker test decks.
        return solver(5L, inStacks, inCheMaxLiftOverHeight);
    }

    private static IntraBlockDeckerSolver solver(Serializable inUfvKey, StackInfo[] inStacks, double inCheMaxLiftOverHeight) {
        ArrayList<SectionInfo> sections = new ArrayList<>();
        for (StackInfo stack : inStacks) {
            sections.add(stack.getSectionInfo());
        }
        // Tier height 259 is the figure the tests scale stack heights by. The rows 1..3 here are
        // the range the execution test relies on to leave out row 4.
        return new IntraBlockDeckerSolver(inUfvKey, EquipBasicLengthEnum.BASIC40, TimeFrame.CURRENT, inStacks, sections, 1, 3, 1, 5, null,
                false, new DumpItCloseData(), inCheMaxLiftOverHeight, false, true, null, LocTypeEnum.VESSEL, 20000, 259, null, null,
                false, false, new HashMap<>());
    }

    @Test
    public void testOlderHeuristicAssessesStacks() {
        StackInfo[] stacks = {DeckerJobsTest.stack(1, 2), DeckerJobsTest.stack(2, 0), DeckerJobsTest.stack(4, 0)};
        // Two tiers of 259 = 518, so the next container goes on tier 3.
        stacks[0].setHeight(2 * 259);
        IntraBlockDeckerSolver solver = solver(stacks, 0);
        long[] scores = new long[3];
        for (int i = 0; i < 3; i++) {
            scores[i] = solver.assessYardStack(stacks[i]).getSlotScore();
        }
        // Farther from the block exit costs more; the two-high stack is decked on tier 3.
        assertTrue(scores[2] > scores[1]);
        assertEquals("A11.3", solver.assessYardStack(stacks[0]).getChosenSlotName());
        // A CHE that cannot lift over two tiers and a container rules the stack out.
        assertEquals(Long.MAX_VALUE, solver(stacks, 700).assessYardStack(stacks[0]).getSlotScore());
        // The empty stack needs only 259, under 700, so it keeps a finite score.
        assertTrue(solver(stacks, 700).assessYardStack(stacks[1]).getSlotScore() < Long.MAX_VALUE);
    }

    /** The older heuristic offers the stacks of its range to the legacy stow validator and takes the best one that passes. */
    @Test
    public void testOlderHeuristicExecutesDecking() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength40();
        harness().writeModels(inv);
        // Enabled and rebuilt after the models are written, so the cache holds the new unit when
        // the decking runs.
        setLiveDataCacheEnabled(true);
        rebuildLiveDataCache();
        StackInfo[] stacks = {DeckerJobsTest.stack(2, 0), DeckerJobsTest.stack(3, 0), DeckerJobsTest.stack(4, 0)};
        for (StackInfo stack : stacks) {
            // Gives each stack the key of the real stack at its row, column 1 of block A, so the
            // event's stack key can be compared.
            stack.setGKey(yard.getStackGkey("A", (int) stack.getRowIndex(), 1));
        }
        SlotChoiceCompletionEvent event = session().openAndGet(() -> solver(unit.getUfvGkey(), stacks, 0).executeDecking());
        // Row 4 lies outside the decking range 1..3; row 2 is nearest the block exit.
        assertEquals("A21.1", event.getChosenSlotName());
        assertEquals(stacks[0].getGKey(), event.getStackKey());
    }
}
