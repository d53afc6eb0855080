package com.talbero.yard.business.decking;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.optimization.business.model.ProblemSolution;
import com.talbero.optimization.portal.api.ISolveStrategy;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.optimization.portal.solver.events.ISolveCompletionEvent;
import com.talbero.optimization.portal.solver.events.ISolveStatusEvent;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.IBlockImpactMinimizerDataAccessorProvider;
import com.talbero.yard.business.adjustment.BlockImpactMinimizerBlockResult;
import com.talbero.yard.business.adjustment.BlockImpactMinimizerCompletionEvent;
import com.talbero.yard.business.adjustment.BlockImpactMinimizerSolveContext;
import com.talbero.yard.business.adjustment.IBlockImpactMinimizerCompletionEvent;
import com.talbero.yard.business.adjustment.IBlockImpactMinimizerSolveStrategy;
import com.talbero.yard.business.adjustment.WiSwapCandidates;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.YardStowValidatorMixin;
import com.talbero.yard.deckingengine.IDecker;
import com.talbero.yard.deckingengine.IntraBlockDecker;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.decking.DeckingMixin;
import com.talbero.yard.testharness.decking.DeckingRequest;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import org.junit.After;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The deckers and the Block Impact Minimizer over units the unit manager made, each run through a problem
 * solution configured in the store whose strategy (and data provider) are the classes below.
 */
public class DeckerStandInsTest extends BaseN4Test implements DeckingMixin, YardStowValidatorMixin {

    /** The intra-block data provider of the tree, as a solution's data provider names it. */
    public static class IntraBlockProvider extends BaseIntraBlockDeckerDataProvider {
    }

    /** Builds the problem data of the first unit, records the slots offered and lets the intra-block decker choose. */
    public static class OfferingStrategy implements ISolveStrategy {
        /**
         * Static for the same reason as the recording strategy's context. It is cleared at the
         * start of each solve and read by the tests afterwards, so each call of offeredSlots
         * overwrites it.
         */
        static List<String> _offered = new ArrayList<>();
        private IProblemSolver _solver;

        public void setProblemSolver(IProblemSolver inSolver) {
            _solver = inSolver;
        }

        public IProblemSolver getProblemSolver() {
            return _solver;
        }

        public ISolveCompletionEvent executeStrategy() {
            IIntraBlockDeckerDataProvider provider = (IIntraBlockDeckerDataProvider) _solver.getDataProvider();
            // Initialised before any key or container is read from it.
            provider.initDataProvider();
            // Only the first unit is decked. An empty key list throws here instead of returning an
            // event.
            Long ufvKey = provider.getDeckingUfvKeyList().get(0);
            DeckingProblemData data = provider.initializeProblemData(provider.getDeckingContainerByKey(ufvKey));
            IDeckingPenaltyParameters penalties = (IDeckingPenaltyParameters) Roastery.getBean(IDeckingPenaltyParameters.BEAN_ID);
            // Prepared and set on the data before the slots are listed and before the decker runs.
            penalties.prepareDeckingPenalties();
            data.setDeckingPenaltyParameters(penalties);
            _offered.clear();
            for (IDeckingSlot slot : data.getSlotsForDecking()) {
                // Kept as "stack.tier" because the tests compare against the stack name plus ".3".
                _offered.add(slot.getStackInfo().getName() + "." + slot.getTier());
            }
            // Only the first chosen slot is reported; the solve time is given as 0.
            ChosenSlot chosen = ((IDecker) Roastery.getBean(IntraBlockDecker.BEAN_ID)).executeDecking(data).get(0);
            SlotChoiceCompletionEvent event = new SlotChoiceCompletionEvent(chosen.getSlotName(), 0L);
            event.getChosenSlotMap().put(ufvKey, Collections.singletonList(chosen));
            return event;
        }
    }

    /** Takes the WIs planned into the context's block as that block's swap candidates. */
    public static class SwapCandidatesStrategy implements IBlockImpactMinimizerSolveStrategy {
        private IProblemSolver _solver;

        public void setProblemSolver(IProblemSolver inSolver) {
            _solver = inSolver;
        }

        public IProblemSolver getProblemSolver() {
            return _solver;
        }

        public IBlockImpactMinimizerCompletionEvent executeStrategy() {
            StackBlock block = StackBlock.hydrate(((BlockImpactMinimizerSolveContext) _solver.getSolveContext()).getBlockGkey());
            Map<Serializable, ValueHolder> candidates = new LinkedHashMap<>();
            for (ValueHolder wi : ((IBlockImpactMinimizerDataAccessorProvider) Roastery.getBean(IBlockImpactMinimizerDataAccessorProvider.BEAN_ID))
                    .getBlockImpactMinimizerDataAccessor()
                    .getWiValuesPlannedToYardBlocks(Collections.<AbstractYardBlock>singletonList(block), 0, 3600)) {
                // Keyed by primary key in insertion order, so a WI returned twice appears once.
                candidates.put(wi.getEntityPrimaryKey(), wi);
            }
            BlockImpactMinimizerCompletionEvent event = new BlockImpactMinimizerCompletionEvent();
            event.addBlockResult(new BlockImpactMinimizerBlockResult(block.getAbnName(),
                    Collections.singletonList(new WiSwapCandidates(candidates, Collections.singletonList("impacted"), 0, block.getAbnName())),
                    null, new LinkedHashMap<>()));
            return event;
        }
    }

    /**
     * JUnit builds a new instance per test, so this list starts empty without being cleared.
     */
    private final List<ProblemSolution> _configured = new ArrayList<>();
    private YardModel _yard;

    @After
    public void forgetSolutions() {
        // Deleted inside a session, unlike the class-wide list of the invoker test.
        session().openAndRun(() -> _configured.forEach(HibernateApi.getInstance()::delete));
    }

    private void configure(YardProblemTypeEnum inType, Class<?> inStrategy, Class<?> inDataProvider) {
        ProblemSolution solution = new ProblemSolution();
        solution.setPrbsolProblemTypeGkey(inType.getId());
        session().openAndRun(() -> {
            solution.setSolutionSolveStrategy(Extension.createOrUpdate(inStrategy.getName(), null, null, null, null));
            // The Block Impact Minimizer is configured without a data provider, so none is set.
            if (inDataProvider != null) {
                solution.setSolutionDataProvider(Extension.createOrUpdate(inDataProvider.getName(), null, null, null, null));
            }
            HibernateApi.getInstance().save(solution);
        });
        _configured.add(solution);
    }

    /** A unit the unit manager makes, in block A at the given row, column 1 and tier. */
    private static Long yardBornUnit(YardModel inYard, String inId, int inRow, int inTier) throws Exception {
        // Loads the bin by its coordinate key, so the caller must already be in a session.
        AbstractBin bin = HibernateApi.getInstance().load(AbstractBin.class, inYard.getCoordinateGkey(inYard.coordinate("A", inRow, 1, inTier)));
        LocPosition position = LocPosition.createYardPosition(ContextHelper.getThreadYard(), bin, "", EquipBasicLengthEnum.BASIC20, (long) inTier);
        return (Long) ((UnitManager) Roastery.getBean("unitManager"))
                .createYardBornUnit(InventoryTestUtils.createContainer(inId, "2200"), position, null).getPrimaryKey();
    }

    /** Block A with a two-high stack at row 2 and a unit in row 5; the slots an intra-block decking of that unit offers. */
    private List<String> offeredSlots() {
        // Kept in a field because the two-high-stack test looks up the stack name after this
        // returns.
        _yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        harness().writeModel(_yard);
        Long unit = session().openAndGet(() -> {
            // Tier 1 is made before tier 2, so row 2 becomes a two-high stack. The unit in row 5
            // is the one decked.
            yardBornUnit(_yard, "DSIU0000001", 2, 1);
            yardBornUnit(_yard, "DSIU0000002", 2, 2);
            return yardBornUnit(_yard, "DSIU0000003", 5, 1);
        });
        // Configured after the units exist and before the decker is invoked.
        configure(YardProblemTypeEnum.INTRA_BLOCK_DECKER, OfferingStrategy.class, IntraBlockProvider.class);
        // The solve runs on the calling thread, in the yard of its session.
        session().openAndRun(() -> invokeDecker(DeckingRequest.intrablock().withUfv(unit).withBlock(_yard.block("A"))).assertSuccess());
        // The shared static list, as the last solve left it.
        return OfferingStrategy._offered;
    }

    /** Fault 2: units made by the unit manager are not out of gauge, so the section caches build and the decking runs. */
    @Test
    public void testIntraBlockDeckingOverUnitManagerUnits() {
        assertFalse(offeredSlots().isEmpty());
    }

    /** Fault 1: the stack's positionables run bottom up, so its top is tier 2 and tier 3 is offered. */
    @Test
    public void testTwoHighStackOffersThirdTier() {
        List<String> offered = offeredSlots();
        // Looked up so the expected names follow the same "stack.tier" form the strategy records.
        String stack = session().openAndGet(() -> YardStack.hydrate(_yard.getStackGkey("A", 2, 1)).getAbnName());
        assertTrue(offered.toString(), offered.contains(stack + ".3"));
        assertFalse(offered.toString(), offered.contains(stack + ".2"));
    }

    /**
     * Fault 4: a unit the inventory fixture writes has generic carrier visits, whose details the DB decking data accessor
     * reads (their service ids); decked outside a session, as the harness's suites do, the solve runs in the yard context
     * the solver is handed.
     */
    @Test
    public void testIntraBlockDeckingOfUnitWithCarrierVisitsOutsideSession() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 5, 1, 1));
        harness().writeModels(inv);
        configure(YardProblemTypeEnum.INTRA_BLOCK_DECKER, OfferingStrategy.class, IntraBlockProvider.class);
        String chosen = invokeDecker(DeckingRequest.intrablock().withUfv(unit).withBlock(yard.block("A"))).assertSuccess()
                .getChosenSlot(unit.getUfvGkey()).getSlotName();
        // The slot the invoker reports must be one of those the strategy saw offered.
        assertTrue(chosen + " in " + OfferingStrategy._offered, OfferingStrategy._offered.contains(chosen));
    }

    /** Fault 3: a BIM run over a block impacted by a planned WI prints each candidate WI with its unit id. */
    @Test
    public void testBlockImpactMinimizerPrintsSwapCandidateUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20();
        harness().writeModels(inv);
        // Planned into block A, the block the minimizer runs over below.
        Long wiGkey = createWiForUfv(unit, yard.coordinate("A", 2, 1, 1), WiMoveStageEnum.PLANNED);
        // A vessel discharge due in ten minutes: within the first hour of the block's impact.
        session().openAndRun(() -> {
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
            wi.updateWiMoveKind(WiMoveKindEnum.VeslDisch);
            wi.updateWiPushrateTimeOffset(600);
        });
        configure(YardProblemTypeEnum.BLOCK_IMPACT_MINIMIZER, SwapCandidatesStrategy.class, null);
        String printed = session().openAndGet(() -> {
            BlockImpactMinimizerSolveContext context = new BlockImpactMinimizerSolveContext();
            // The block key is passed as the context property; the strategy hydrates its block
            // from the context.
            context.setProperty("EntityGkey", StackBlock.findStackBlock("A").getAbnGkey());
            ISolveStatusEvent status = IProblemSolver.newBuilderFromDatabase(ContextHelper.getThreadUserContext(),
                    YardProblemTypeEnum.BLOCK_IMPACT_MINIMIZER.getId(), context).buildClientAndStart().get();
            BlockImpactMinimizerBlockResult result = ((BlockImpactMinimizerCompletionEvent) status.getCompletionEvent()).getBlockResults().get(0);
            return result.getPrelimSwapCandidates().get(0).printWiAndUnitData();
        });
        // Exact format: WI gkey, then the unit id of that WI's unit.
        assertEquals("WI gkey = " + wiGkey + " : unit = " + unit.getUnitId(), printed);
    }
}
