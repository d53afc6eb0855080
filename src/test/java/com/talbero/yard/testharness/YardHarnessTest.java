/*
 * Checks that the test harness stores what a yard model and an inventory model built on it
 * describe, so that the store's own lookups find blocks, stacks, a stack status and a unit visit.
 * The fixtures listed in getFixtures are supplied to the base test. The test builds both models,
 * writes them through harness(), then reads them back inside session().openAndRun. Writing the
 * yard model again afterwards is expected to fail, because writing the inventory model has already
 * written the yard it was built on.
 */
package com.talbero.yard.testharness;

import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.server.YardPlatform;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The harness writes the yard model, its stack statuses and a unit to the store as the model describes them.
 */
public class YardHarnessTest extends BaseN4Test {

    /**
     * Starts the platform once for the class, before any test method runs.
     */
    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testHarnessWritesModelStatusesAndUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        // Stack A row 2 column 1 gets the men-working flag and tier limit '3', which the stack
        // status check below reads back.
        yard.withMenWorking(yard.stack("A", 2, 1)).withTierLimit(yard.stack("A", 2, 1), '3');
        InventoryModel inv = new InventoryModel(yard);
        // The unit stands in block A, row 4, column 2, tier 1, which is why the visit is later
        // checked against stack A-4-2 and tier 1.
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 4, 2, 1));
        harness().writeModels(inv);
        session().openAndRun(() -> {
            StackBlock block = StackBlock.findStackBlock("A");
            Assert.assertEquals(5L, block.getAbnZIndexMax().longValue());
            Assert.assertEquals(YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER, StackBlock.findStackBlock("T").getAyblkBlockType());
            // Covers 5 rows by 2 columns, 10 stacks in all; each must be stored under the gkey the
            // model recorded for it.
            for (int row = 1; row <= 5; row++) {
                for (int col = 1; col <= 2; col++) {
                    Assert.assertEquals(yard.getStackGkey("A", row, col),
                            YardStack.getStackGkeyByRowAndColumn(block.getAbnGkey(), (long) row, (long) col));
                }
            }
            YardStack stack = YardStack.hydrate(yard.getStackGkey("A", 2, 1));
            // The stored status characters must match this exact fixed-width string for the flags
            // set on the model.
            Assert.assertEquals(" 3 M        ", StackStatus.findStackStatus(stack).getStackstatusStatusChars());
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(unit.getUfvGkey());
            Assert.assertEquals(yard.getStackGkey("A", 4, 2), ufv.getUfvLastKnownPosition().getPosBin().getAbnGkey());
            Assert.assertEquals(1L, ufv.getUfvLastKnownPosition().getPosTier().longValue());
        });
        // A second write of the same model must raise an AssertionError whose message says it was
        // already written.
        try {
            harness().writeModel(yard);
            Assert.fail("a model is written once");
        } catch (AssertionError expected) {
            Assert.assertTrue(expected.getMessage().contains("already been written"));
        }
    }
}
