/*
 * Tests crane slot occupancy over the stacks of transfer zone T, which the class writes once
 * through a shared harness. Helper slot finds or creates a Backreach slot through the
 * craneInventoryManager bean, binds it to a lane's stack and sets its unit. Helper status writes
 * status chars on that stack, and updateBlocked hands the status gkey to the facade, which brings
 * the blocked flags of the lane's slots in line. Because the model is shared, each test uses its
 * own point of work (1001 to 1006) and its own ops position ids. Counts read through the
 * craneInventoryProvider bean can therefore be checked per test.
 */
package com.talbero.yard.business.craneinventory;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.xps.model.EcEvent;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.TestHarness;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.business.api.ICraneInventoryManager;
import com.talbero.yard.business.api.ICraneInventoryProvider;
import com.talbero.yard.business.api.ICranePositionOccupant;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;
import com.talbero.yard.business.model.CraneSlotOccupant;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.ICraneInventoryBizFacade;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Crane slot occupancy kept by beans craneInventoryBizFacade / craneInventoryManager and read through
 * craneInventoryProvider (DB accessor of craneInventoryDataAccessorProvider). Backreach lanes are the stacks of
 * transfer zone T written by the test harness.
 */
public class CraneInventoryJobTest {
    /**
     * Static so writeBlock and destroy can run once per class; every test reads and writes the
     * same model.
     */
    private static TestHarness _harness;

    @BeforeClass
    public static void writeBlock() {
        YardPlatform.start();
        _harness = new TestHarness(TestHarness.withDependencies(Collections.singletonList(YardFixture.INSTANCE)));
        _harness.start();
        _harness.writeModel(YardModelFactory.smallTranstainerBlock());
    }

    @AfterClass
    public static void destroy() {
        _harness.destroy();
    }

    private static YardStack lane(int inRow) {
        // Backreach lanes are the stacks of transfer zone T, each taken at column 1.
        return stack("T", inRow);
    }

    private static YardStack stack(String inBlock, int inRow) {
        // Row and column are passed as longs; the column is always 1.
        return YardStack.hydrate(YardStack.getStackGkeyByRowAndColumn(StackBlock.findStackBlock(inBlock).getAbnGkey(), (long) inRow, 1L));
    }

    private static ICraneInventoryManager manager() {
        return (ICraneInventoryManager) Roastery.getBean("craneInventoryManager");
    }

    private static ICraneInventoryBizFacade facade() {
        return (ICraneInventoryBizFacade) Roastery.getBean(ICraneInventoryBizFacade.BEAN_ID);
    }

    private static CraneSlotOccupant slot(String inOpsPosId, long inPow, YardStack inLane, String inUnitId) {
        // The last two arguments are null. Apron slots come back as null from this call, and an
        // ops id with surrounding spaces finds the existing slot.
        CraneSlotOccupant cso = manager().findOrCreate(inPow, inOpsPosId, CraneSlotTypeEnum.Backreach, null, null);
        // Binding the slot to the lane's stack is what lets a status change on that stack reach
        // the slot.
        cso.updatePosBin(inLane);
        // A null unit id leaves the slot empty.
        cso.updateOccupant(null, inUnitId, null);
        return cso;
    }

    private static StackStatus status(YardStack inLane, String inChars) {
        // Creates the status row if the stack has none; repeated calls on one lane overwrite its
        // chars, which the first test relies on.
        StackStatus ss = StackStatus.findOrCreateStackStatus(inLane, ContextHelper.getThreadYard());
        ss.setStackstatusStatusChars(inChars);
        return ss;
    }

    private static Boolean updateBlocked(StackStatus inStatus) {
        // Returns false when no slot lies in the status's stack, as the last assertion of
        // testSlotsFollowStackStatusOfTheirLane shows.
        return facade().updateForBlockedStatus(ContextHelper.getThreadUserContext(), ContextHelper.getThreadMessageCollector(),
                inStatus.getStackstatusGkey());
    }

    @Test
    public void testSlotsFollowStackStatusOfTheirLane() {
        _harness.session().openAndRun(() -> {
            CraneSlotOccupant high = slot("QC1.BR1.H", 1001L, lane(1), null);
            // High and low slots of one point of work share lane 1, so one status change must
            // reach both.
            CraneSlotOccupant low = slot("QC1.BR1.L", 1001L, lane(1), null);
            // A status with char 'X' at index 0 blocks both slots.
            Assert.assertTrue(updateBlocked(status(lane(1), StackStatusUtils.getNewStatusString(0, 'X'))));
            Assert.assertTrue(high.getCsoBlocked() && low.getCsoBlocked());
            // Empty status chars clear the block on both.
            Assert.assertTrue(updateBlocked(status(lane(1), StackStatusUtils.getEmptyStatusChars())));
            Assert.assertFalse(high.getCsoBlocked() || low.getCsoBlocked());
            // Men-working chars also block the lane's slots.
            Assert.assertTrue(updateBlocked(status(lane(1), StackStatusUtils.getStatusCharsForMenWorking(null, true))));
            Assert.assertTrue(high.getCsoBlocked());
            // Row 1 of block A holds no crane slot, so the facade reports false.
            Assert.assertFalse("no slot in the lane", updateBlocked(status(stack("A", 1), StackStatusUtils.getNewStatusString(0, 'X'))));
        });
    }

    @Test
    public void testOccupancyByPointOfWork() {
        _harness.session().openAndRun(() -> {
            slot("QC2.BR2", 1002L, lane(2), "MSCU1000010");
            slot("QC2.BR3", 1002L, lane(3), null);
            // BR4 holds no unit but is marked blocked.
            slot("QC2.BR4", 1002L, lane(4), null).markAsBlocked();
            ICraneInventoryProvider provider = (ICraneInventoryProvider) Roastery.getBean("craneInventoryProvider");
            // Point of work 1003 has no slots, yet it still gets an entry with an empty list.
            Map<Long, List<ICranePositionOccupant>> occupants = provider.findOccupants(Arrays.asList(1002L, 1003L));
            Assert.assertEquals(3, occupants.get(1002L).size());
            Assert.assertTrue(occupants.get(1003L).isEmpty());
            // BR2 (with a unit) and BR4 (blocked) count as occupied, giving 2; BR3 alone is
            // available, giving 1.
            Assert.assertEquals(Long.valueOf(2), provider.getOccupiedBackreachLaneCount(1002L, false));
            Assert.assertEquals(Long.valueOf(1), provider.getAvailableBackreachLaneCount(1002L, false, false));
            Assert.assertTrue(provider.isContainerAtBackreach("MSCU1000010"));
            Assert.assertFalse(provider.isContainerAtBackreach("MSCU1000021"));
        });
    }

    @Test
    public void testFindOrCreateAndUnitLookups() {
        _harness.session().openAndRun(() -> {
            Assert.assertNull("apron slots are not made here", manager().findOrCreate(1004L, "QC4.AP", CraneSlotTypeEnum.Apron, null, null));
            CraneSlotOccupant slot = slot("QC4.BR2", 1004L, lane(2), "TGHU2000020");
            // " QC4.BR2 " with spaces resolves to the same slot, so the ops position id is matched
            // after trimming.
            Assert.assertSame(slot, manager().findOrCreate(1004L, " QC4.BR2 ", CraneSlotTypeEnum.Backreach, null, null));
            // BR3 has no unit id, only the unit reference REF-4.
            slot("QC4.BR3", 1004L, lane(3), null).updateUnitReference("REF-4");
            String[] ids = {"TGHU2000020", "REF-4"};
            // The unit id matches BR2 directly.
            Assert.assertEquals("QC4.BR2", facade().findOpsPosIdOfUnitSlotInCraneInventory(null, null, ids[0], ids[1]));
            // An unknown unit id falls back to the reference REF-4, which leads to BR3.
            Assert.assertEquals("QC4.BR3", facade().findOpsPosIdOfUnitSlotInCraneInventory(null, null, "NONE0000000", ids[1]));
            // With neither an id nor a reference, no slot is found.
            Assert.assertNull(facade().findOpsPosIdOfUnitSlotInCraneInventory(null, null, null, null));
        });
    }

    @Test
    public void testPartlyFilledTwinLaneCountsAsEmptyWhenAsked() {
        _harness.session().openAndRun(() -> {
            slot("QC5.BR5.H", 1005L, lane(5), "TGHU5000050");
            // A twin lane: slot H holds a unit and slot L is empty.
            slot("QC5.BR5.L", 1005L, lane(5), null);
            ICraneInventoryProvider provider = (ICraneInventoryProvider) Roastery.getBean("craneInventoryProvider");
            Assert.assertEquals(Long.valueOf(1), provider.getOccupiedBackreachLaneCount(1005L, false));
            // With the flag true, the partly filled twin lane is no longer counted as occupied
            // (0), and the next line counts it as available (1).
            Assert.assertEquals(Long.valueOf(0), provider.getOccupiedBackreachLaneCount(1005L, true));
            Assert.assertEquals(Long.valueOf(1), provider.getAvailableBackreachLaneCount(1005L, true, false));
        });
    }

    @Test
    public void testQuaysidePickWithoutPositionClearsTheUnit() {
        _harness.session().openAndRun(() -> {
            slot("QC6.BR1", 1006L, lane(1), "TGHU6000060");
            EcEvent pick = new EcEvent();
            // The event carries the unit id but no position.
            pick.setEceventType(52L);
            pick.setEceventUnitIdName("TGHU6000060");
            // Saved first, because updateForEcEvent takes the event's gkey; afterwards the unit is
            // no longer reported at any backreach slot.
            HibernateApi.getInstance().save(pick);
            manager().updateForEcEvent(pick.getEceventGkey());
            ICraneInventoryProvider provider = (ICraneInventoryProvider) Roastery.getBean("craneInventoryProvider");
            Assert.assertFalse(provider.isContainerAtBackreach("TGHU6000060"));
        });
    }
}
