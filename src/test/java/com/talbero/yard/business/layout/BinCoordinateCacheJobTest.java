/*
 * Checks the layout the bin coordinate cache builds for the harness block: the block's index
 * ranges, stack lookups by row and column, transfer points, overhang and intruder stacks for 20,
 * 40 and 45 foot units, and lookups that must fail. The block is written once for the whole class,
 * and the harness is destroyed after the last test. Each test runs inside an opened harness
 * session and takes its provider from the cache bean. Expected stack gkeys come from YardStack
 * rather than the cache, so each assertion compares the cache against the persisted model.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.testharness.TestHarness;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Bean binCoordinateCache builds the layout of a block written by the test harness (block A, rows 1..5,
 * columns 1..2, tiers 1..5, linked to transfer zone T; 40' units extend towards lower rows).
 */
public class BinCoordinateCacheJobTest {
    /**
     * Shared by every test: created in writeBlock before the first one and destroyed in destroy
     * after the last.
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

    /**
     * Fetches the cache bean on each call and asks it for block A's provider; every caller here
     * runs it inside an openAndRun session.
     */
    private static IBinCoordinateProvider provider() {
        IBinCoordinateCache cache = (IBinCoordinateCache) Roastery.getBean(IBinCoordinateCache.BEAN_ID);
        return cache.getCoordinatesForBlock(StackBlock.findStackBlock("A"));
    }

    /**
     * Reads the stack gkey from the persisted model, independent of the cache, so it can serve as
     * the expected value; row and column are widened to long for the finder.
     */
    private static Long stack(int inRow, int inCol) {
        return (Long) YardStack.getStackGkeyByRowAndColumn(StackBlock.findStackBlock("A").getAbnGkey(), (long) inRow, (long) inCol);
    }

    @Test
    public void testLayoutOfBlock() {
        _harness.session().openAndRun(() -> {
            IBinCoordinateProvider provider = provider();
            // A second lookup for the same block must return the very same provider object, not a
            // rebuilt one.
            Assert.assertSame(provider, provider());
            ICoordinate block = provider.getCoordinate(StackBlock.findStackBlock("A").getAbnGkey()).get();
            // Bays map to rows 1..5, cells to columns 1..2 and tiers to 1..5.
            Assert.assertEquals(Arrays.asList(1, 5, 1, 2, 1, 5), Arrays.asList(block.getFirstBayIndex(), block.getLastBayIndex(),
                    block.getFirstCellIndex(), block.getLastCellIndex(), block.getFirstTierIndex(), block.getLastTierIndex()));
            Assert.assertEquals(stack(4, 2), provider.getStackGkey("A", 4, 2));
            // 10 is block A's 5 rows times 2 columns; the 5 beyond that are asserted only as a
            // count.
            Assert.assertEquals(10 + 5, provider.getAllStacks().size());
            Assert.assertEquals(5, provider.findBlockByName("T").getTransferPoints().size());
            // Transfer points belong to T; block A has none.
            Assert.assertTrue(provider.findBlockByName("A").getTransferPoints().isEmpty());
        });
    }

    @Test
    public void testOverhangOfLongUnits() {
        _harness.session().openAndRun(() -> {
            IBinCoordinateProvider provider = provider();
            // A 20' unit at row 3 covers only its own stack.
            IOverhangData twenty = provider.getStackOverhangData(stack(3, 1), EquipNominalLengthEnum.NOM20, false);
            Assert.assertEquals(Collections.singleton(stack(3, 1)), new HashSet<>(twenty.getOverhangStackGkeys()));
            // A 40' unit at row 3 extends to the lower row, so it covers rows 2 and 3.
            IOverhangData forty = provider.getStackOverhangData(stack(3, 1), EquipNominalLengthEnum.NOM40, false);
            Assert.assertEquals(new HashSet<>(Arrays.asList(stack(2, 1), stack(3, 1))), new HashSet<>(forty.getOverhangStackGkeys()));
            // Row 4, on the other side of row 3, is the one stack reported as intruder.
            Assert.assertEquals(Collections.singleton(stack(4, 1)), new HashSet<>(forty.getIntruderStackGkeys()));
            Assert.assertFalse(forty.isOverhangOutsideBlock());
            // At row 1 there is no lower row, so the 40' unit reaches outside the block and only
            // the stack it stands in is listed.
            IOverhangData edge = provider.getStackOverhangData(stack(1, 2), EquipNominalLengthEnum.NOM40, false);
            Assert.assertTrue(edge.isOverhangOutsideBlock());
            Assert.assertEquals(Collections.singleton(stack(1, 2)), new HashSet<>(edge.getOverhangStackGkeys()));
            // With the last flag true, a 45' unit at row 3 covers three stacks and rows 4 and 5
            // are intruders; only the count of covered stacks is pinned, not which ones.
            IOverhangData partial45 = provider.getStackOverhangData(stack(3, 1), EquipNominalLengthEnum.NOM45, true);
            Assert.assertEquals(3, partial45.getOverhangStackGkeys().size());
            Assert.assertEquals(new HashSet<>(Arrays.asList(stack(4, 1), stack(5, 1))), new HashSet<>(partial45.getIntruderStackGkeys()));
        });
    }

    @Test
    public void testLookupsThatFail() {
        _harness.session().openAndRun(() -> {
            IBinCoordinateProvider provider = provider();
            Long blockGkey = StackBlock.findStackBlock("A").getAbnGkey();
            // A block gkey is not a yard stack, even though getCoordinate resolves it.
            Assert.assertFalse(provider.containsYardStack(blockGkey));
            // An unknown gkey yields an empty Optional rather than an exception.
            Assert.assertFalse(provider.getCoordinate(-1L).isPresent());
            try {
                provider.getStackCoordinate(blockGkey);
                Assert.fail("a block is not a stack");
            } catch (IllegalArgumentException e) {
                Assert.assertTrue(e.getMessage().contains("does not represent a YardStack"));
            }
            try {
                // Row 6 lies past the block's last row, 5, so the strict lookup throws.
                provider.getStackGkey("A", 6, 1);
                Assert.fail("row 6 is outside block A");
            } catch (IllegalArgumentException e) {
                Assert.assertTrue(e.getMessage().startsWith("cannot find stack"));
            }
            // The range of rows 5 to 7 in column 2, tier 1, is clipped to the block instead of
            // failing, leaving only the stack at row 5, column 2.
            Assert.assertEquals(Collections.singletonList(stack(5, 2)),
                    provider.findStackGkeysForRange(new BasicBlockRange("A", 5, 7, 2, 2, 1, 1, null)));
        });
    }
}
