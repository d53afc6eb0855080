/*
 * Tests for decking beans, with the platform started once for the whole class. The penalty test
 * writes penalties for the default strategy and a WIDE strategy, then reads them back through the
 * parameters bean. Two helpers build transfer-zone jobs and servers with fixed time windows and
 * flags. The reservation test uses them to check per-transfer-point reservation data, with and
 * without an adjacent server. Other tests check allocation-range slots, stack categories,
 * transfer-claim ordering, and a serialization round trip of decking problem data for a unit made
 * by the unit manager.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.DeckerJobsTest;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.serialization.DeckingSerializationUtils;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.server.YardPlatform;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.solver.ProblemSolver;
import com.talbero.optimization.portal.queueing.QueueServer;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueServerReservationData;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.yard.business.StatefulTransferClaimComparator;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.data.allocations.YardAllocationHelper;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingAllocationRange;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Decking penalties from the store, transfer-zone reservations, allocation ranges: each through its bean.
 */
public class DeckingJobsTest {

    @BeforeClass
    public static void start() {
        // Runs once for the class; every test below looks up beans through Roastery after this.
        YardPlatform.start();
    }

    @Test
    public void testPenaltyParametersReadFromStore() throws Exception {
        // Overrides for the WIDE strategy, where STKMTY is 75; the default table sets it to 70.
        Map<String, String> wide = new HashMap<>();
        wide.put("STKMTY", "75");
        // throwIfError fails the test here if setup fails, rather than at a later penalty lookup.
        new PersistenceTemplate(ContextHelper.getThreadUserContext()).invokeRunnable(() -> {
            Map<String, String> defaults = new HashMap<>();
            defaults.put("STKMTY", "70");
            YardTestUtils.setupDeckingPenaltiesForTable(defaults);
            YardTestUtils.setupDeckingPenaltiesForTable(wide, "WIDE");
        }).throwIfError();
        IDeckingPenaltyParameters penalties = (IDeckingPenaltyParameters) Roastery.getBean(IDeckingPenaltyParameters.BEAN_ID);
        // The penalties are loaded here, after the store is written and before the lookups below.
        new PersistenceTemplate(ContextHelper.getThreadUserContext()).invokeRunnable(penalties::prepareDeckingPenalties).throwIfError();
        // A missing strategy name means the default strategy.
        assertEquals("70", penalties.getDeckingPenalty(null, DeckingParameterSetType.DEPART_TRUCK, "STKMTY"));
        assertEquals("75", penalties.getDeckingPenalty("WIDE", DeckingParameterSetType.DEPART_TRUCK, "STKMTY"));
        try {
            // WIDE has no ROWMIX entry, so the lookup must throw
            // DeckingPenaltyParametersDataMissingException.
            penalties.getDeckingPenalty("WIDE", DeckingParameterSetType.DEPART_TRUCK, "ROWMIX");
            fail("a penalty the strategy lacks must be reported");
        } catch (DeckingPenaltyParametersDataMissingException expected) {
            // expected
        }
    }

    /**
     * Builds a job with a window from epoch 0 to 600000 ms, which is ten minutes. inKey is the job
     * key, and inIs40 is the flag the reservation test treats as a 40' job.
     */
    static TZDeckerJob job(String inKey, boolean inIs40, QueueJob.JobDirection inDirection) {
        QueueTimeWindow window = new QueueTimeWindow(new Date(0L), new Date(600000L));
        return new TZDeckerJob(window, null, "TZ", 1L, inKey, inDirection,
                QueueServerClass.getUndefinedTransferTypeRequest(), inIs40, null);
    }

    /**
     * Builds a server whose key record is (inStack, 1L) and whose name is "TP" plus the stack. It
     * has the given reservations and the same fixed flags every time.
     */
    static TZDeckerServer server(long inStack, List<QueueJob> inReservations) {
        return new TZDeckerServer(inReservations, null, QueueServerClass.getUndefinedTransferTypeRequest(),
                new QueueServer.QSKeyRecord(inStack, 1L), null, "TP" + inStack, null, new ArrayList<>(),
                true, true, false, false, false, true, null, null, false, null, null, null, false);
    }

    @Test
    public void testTransferZoneReservationsPerTransferPoint() {
        // TP1 starts with one inbound 40' reservation and TP2 with none.
        TZDeckerServer tp1 = server(1L, Collections.singletonList(job("WI-1", true, QueueJob.JobDirection.INBOUND)));
        TZDeckerServer tp2 = server(2L, new ArrayList<>());
        QueueingModel model = new QueueingModel(Arrays.asList(tp1, tp2), true);
        ITransferZoneDeckerHelper helper = (ITransferZoneDeckerHelper) Roastery.getBean(ITransferZoneDeckerHelper.BEAN_ID);
        TZDeckerJob newJob = job("WI-2", true, QueueJob.JobDirection.INBOUND);

        // The map is keyed by each server's serializable key. A flag says whether that server
        // already has reservations for the new job.
        Map<java.io.Serializable, QueueServerReservationData> data = helper.populateTpDataMap(newJob, null, model, false, new HashMap<>(), false);
        assertFalse(data.get(tp1.getSerializableKey()).getNoExistingReservations());
        assertTrue(data.get(tp2.getSerializableKey()).getNoExistingReservations());

        // Once TP1 is TP2's neighbour, a 40' job at TP2 meets TP1's reservation too.
        tp2.setAdjacentServerKeyRecord(tp1.getKeyRecord());
        data = helper.populateTpDataMap(newJob, null, model, false, new HashMap<>(), false);
        assertFalse(data.get(tp2.getSerializableKey()).getNoExistingReservations());

        // The queueing model goes through the rules validator the code looks up.
        ((ITZDeckingQueueingModelValidator) Roastery.getBean(ITZDeckingQueueingModelValidator.BEAN_ID)).updateTZDeckingQueueingModel(model);
        // Validation must leave both servers in the model.
        assertEquals(2, model.getServers().size());
    }

    @Test
    public void testAllocationRangeCoversStackAndTiers() {
        // Stack key 7 in block A with top tier 1, the key the range below lists.
        StackInfo stack = new StackInfo();
        stack.setGKey(7L);
        stack.setBlockName("A");
        stack.setTopTier(1);
        DeckingAllocationRange range = new DeckingAllocationRange(1L, "A", 1L, 3L, Collections.singletonList(7L), true, "WIDE");
        List<DeckingAllocationGroup> groups = Collections.singletonList(new DeckingAllocationGroup(1L, true, Collections.singletonList(range)));
        YardAllocationHelper helper = (YardAllocationHelper) Roastery.getBean(YardAllocationHelper.BEAN_ID);

        // Tier 0 in stack 7 is inside the active group's range. As a side effect, the check stores
        // the range's strategy WIDE on the stack.
        assertTrue(helper.checkSlotInAllocation(groups, stack, 0L, false));
        assertEquals("WIDE", stack.getEdStrategy());
        // Above the range's tier limit, in another stack, or in an inactive group the slot is not allocated.
        assertFalse(helper.checkSlotInAllocation(groups, stack, 4L, false));
        // Changes the stack key and then restores it, so the last check differs only by the
        // group's inactive flag.
        stack.setGKey(8L);
        assertFalse(helper.checkSlotInAllocation(groups, stack, 0L, false));
        stack.setGKey(7L);
        assertFalse(helper.checkSlotInAllocation(Collections.singletonList(new DeckingAllocationGroup(2L, false,
                Collections.singletonList(range))), stack, 0L, false));
    }

    @Test
    public void testStackCategoryOfOlderHeuristic() {
        StackInfo stack = new StackInfo();
        // The costlier of weight and rehandle category decides; none at all is an empty stack.
        stack.populateCategoryAndCost(new StackInfo.StackCategoryPair(StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT,
                StackInfo.StackCategoryType.MIXED_STACK), false);
        // MIXED_STACK is the costlier category, so it decides. The cost equals DeckingPenalizer's
        // cost for that category.
        assertEquals(StackInfo.StackCategoryType.MIXED_STACK, stack.getCategory());
        assertEquals(DeckingPenalizer.getEDCategoryCost(StackInfo.StackCategoryType.MIXED_STACK), stack.getCategoryCost());
        // An empty pair with no categories at all gives EMPTY_STACK.
        stack.populateCategoryAndCost(new StackInfo.StackCategoryPair(), false);
        assertEquals(StackInfo.StackCategoryType.EMPTY_STACK, stack.getCategory());
        // On the planned stack a perfect or empty match becomes a full match at no cost.
        stack.populateCategoryAndCost(new StackInfo.StackCategoryPair(), true);
        assertEquals(StackInfo.StackCategoryType.PERFECT_MATCH, stack.getCategory());
        assertEquals(0L, stack.getCategoryCost());
    }

    /** Of two undispatched units whose UFVs and AGVs are outside the lane, the comparator's own UYV takes the claim. */
    @Test
    public void testTransferClaimPrefersComparatorsUyv() throws Exception {
        // Both units are placed at yard slot A1 as 20' containers.
        LocPosition position = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A1", null, EquipBasicLengthEnum.BASIC20, false);
        UnitManager manager = (UnitManager) Roastery.getBean("unitManager");
        Long ufv1 = (Long) manager.createYardBornUnit(InventoryTestUtils.createContainer("DJTU0000002", "2200"), position, null).getPrimaryKey();
        Long ufv2 = (Long) manager.createYardBornUnit(InventoryTestUtils.createContainer("DJTU0000003", "2200"), position, null).getPrimaryKey();
        IPositionable pos1 = new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufv1, "A1");
        IPositionable pos2 = new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufv2, "A1");
        // Built with 0L and the UYV of the second unit, so that unit is the comparator's own.
        StatefulTransferClaimComparator comparator = new StatefulTransferClaimComparator(0L,
                UnitFacilityVisit.hydrate(ufv2).getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey());
        // Returns 1 when the first argument is the other unit and −1 when reversed, so pos2 is
        // ordered first either way.
        assertEquals(1, comparator.compare(pos1, pos2));
        assertEquals(-1, comparator.compare(pos2, pos1));
    }

    /** A unit the unit manager makes has its carrier visits, so decking diagnostics serialize the problem data of its decking. */
    @Test
    public void testDiagnosticsOfUnitManagerUnit() throws Exception {
        LocPosition position = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A1", null, EquipBasicLengthEnum.BASIC20, false);
        Long ufv = (Long) ((UnitManager) Roastery.getBean("unitManager"))
                .createYardBornUnit(InventoryTestUtils.createContainer("DJTU0000001", "2200"), position, null).getPrimaryKey();
        // Anonymous subclass with no overrides.
        BaseIntraBlockDeckerDataProvider provider = new BaseIntraBlockDeckerDataProvider() {
        };
        // The solver is not kept. It is built with a solve context holding only this unit, using
        // the same 1, 3, 1, 3 range the provider is given next.
        new ProblemSolver(ContextHelper.getThreadUserContext(), new IntraBlockDeckerSolveContext(Collections.singletonList(ufv), null, 1, 3, 1, 3,
                null, null, null, false, false, false, false, null, 1, 0.0, false, true, false), provider, null, null);
        provider.setDeckingRange(1, 3, 1, 3);
        provider.populateDeckingUfvAndItsProperties();
        // Base problem data from DeckerJobsTest, with this unit set as the container being decked.
        DeckingProblemData data = DeckerJobsTest.problem();
        data.setDeckingContainer(provider.getDeckingContainerByKey(ufv), null);
        // Converts to a Bento node and back; the unit's outbound mode must still read TRUCK.
        assertEquals(LocTypeEnum.TRUCK, DeckingSerializationUtils.deckingProblemDataFromBentoNode(
                DeckingSerializationUtils.deckingProblemDataToBentoNode(data)).getContainerForDecking().getOutboundMode());
    }
}
