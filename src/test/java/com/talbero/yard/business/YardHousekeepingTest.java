/*
 * Seeds a one-container yard through the fixtures, then, inside one session, breaks three links:
 * the unit's last known position loses its bin, the stack status gets a stale bin name, and the
 * move-kinds record loses its bin. It then runs the facade's bin sync for the whole yard and the
 * yardUtils cleanup, and reads back what each one left. The models are written before the session
 * opens, so the session works on persisted rows.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The yard-wide housekeeping of the facade: unit positions re-linked to the bins their slot names name, stack
 * statuses and move-kinds-allowed records brought in line with their bins.
 */
public class YardHousekeepingTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testSyncBinsAndCleanupStatuses() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // Coordinate A, 2, 1, 1 puts the 20-foot unit in the stack that is hydrated below from A,
        // 2, 1.
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        session().openAndRun(() -> {
            UserContext uc = ContextHelper.getThreadUserContext();
            Yard yrd = ContextHelper.getThreadYard();
            YardStack stack = YardStack.hydrate(yard.getStackGkey("A", 2, 1));
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unit.getUfvGkey());
            // With the bin cleared, only the slot name is left for the sync to re-link the
            // position from.
            ufv.getUfvLastKnownPosition().setPosBin(null);
            StackStatus status = StackStatus.findOrCreateStackStatus(stack, yrd);
            // "OLD" differs from the stack's name, so the later equality check shows that the
            // cleanup rewrote it.
            status.setStackstatusBinName("OLD");
            MoveKindAllowed kinds = MoveKindAllowed.findOrCreateMoveKindAllowed(stack, yrd);
            kinds.setMovekindallowedBin(null);

            ((IYardBizFacade) Roastery.getBean("yardBizFacade")).synchBinsOnUFVsAndWisWithSlotNames(uc,
                    MessageCollectorFactory.createMessageCollector(), yrd.getYrdGkey());
            // After the sync, the re-hydrated position's bin is the stack again.
            Assert.assertEquals(stack, UnitFacilityVisit.hydrate(unit.getUfvGkey()).getUfvLastKnownPosition().getPosBin());
            // The cleanup must report no error in its message collector.
            Assert.assertFalse(((IYardUtils) Roastery.getBean("yardUtils")).cleanupStackStatusesAndMoveKindsAllowed(uc)
                    .getMessageCollector().hasError());
            Assert.assertEquals(stack.getAbnName(), status.getStackstatusBinName());
            // The move-kinds record whose bin was cleared ends up with no bin name.
            Assert.assertNull(kinds.getMovekindallowedBinName());
        });
    }
}
