/*
 * Checks the Block Impact Minimizer's solve context and data accessor against block A of a small
 * transtainer block. The block is written once for the class through a shared test harness. One
 * test then runs in a single session: it gives the context its block through the "EntityGkey"
 * property, fetches the accessor from the provider bean, and reads back a stack status that
 * StackStatus has just written.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.TestHarness;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.business.IBlockImpactMinimizerDataAccessorProvider;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.data.access.BlockImpactMinimizerDbDataAccessor;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;

/**
 * A Block Impact Minimizer solve for block A (written by the test harness) up to the point where the
 * platform would load the solve strategy extension, which the tree does not hold.
 */
public class BlockImpactMinimizerJobTest {
    /**
     * Shared by every test in the class: created, started and given its model once in writeBlock,
     * and destroyed once in destroy.
     */
    private static TestHarness _harness;

    @BeforeClass
    public static void writeBlock() {
        // The platform is started before the harness is built and its model written, and before
        // any bean lookup the test makes.
        YardPlatform.start();
        _harness = new TestHarness(TestHarness.withDependencies(Collections.singletonList(YardFixture.INSTANCE)));
        _harness.start();
        _harness.writeModel(YardModelFactory.smallTranstainerBlock());
    }

    @AfterClass
    public static void destroy() {
        _harness.destroy();
    }

    @Test
    public void testSolveContextAndBlockDataForBlock() {
        _harness.session().openAndRun(() -> {
            StackBlock block = StackBlock.findStackBlock("A");
            BlockImpactMinimizerSolveContext context = new BlockImpactMinimizerSolveContext();
            Assert.assertNull(context.getBlockGkey());
            // A fresh context has no block gkey; once "EntityGkey" is set, getBlockGkey returns
            // that same value, as the asserts on both sides show.
            context.setProperty("EntityGkey", block.getAbnGkey());
            Assert.assertEquals(block.getAbnGkey(), context.getBlockGkey());

            IBlockImpactMinimizerDataAccessorProvider provider =
                    (IBlockImpactMinimizerDataAccessorProvider) Roastery.getBean(IBlockImpactMinimizerDataAccessorProvider.BEAN_ID);
            IBlockImpactMinimizerDataAccessor accessor = provider.getBlockImpactMinimizerDataAccessor();
            // This harness enables no live data cache, so the provider is expected to hand out the
            // DB-backed accessor.
            Assert.assertTrue("no live data cache: DB access", accessor instanceof BlockImpactMinimizerDbDataAccessor);
            long hour = 3600;
            // The window runs from 0 to hour (3600); no work instruction was written for block A,
            // so nothing is planned into it and the result is empty.
            Assert.assertTrue(accessor.getWiValuesPlannedToYardBlocks(Collections.<AbstractYardBlock>singletonList(block), 0, hour).isEmpty());

            YardStack stack = YardStack.hydrate(YardStack.getStackGkeyByRowAndColumn(block.getAbnGkey(), 2L, 1L));
            // The stack at row 2, column 1 has no status row yet, so the accessor finds no status
            // string.
            Assert.assertNull(accessor.findStackStatusString(stack.getAbnGkey()));
            String menWorking = StackStatusUtils.getStatusCharsForMenWorking(null, true);
            // findOrCreateStackStatus creates the row in the thread's yard; the accessor then
            // returns exactly the chars written.
            StackStatus.findOrCreateStackStatus(stack, ContextHelper.getThreadYard()).setStackstatusStatusChars(menWorking);
            Assert.assertEquals(menWorking, accessor.findStackStatusString(stack.getAbnGkey()));
            StackInfo info = new StackInfo();
            info.setGKey(stack.getAbnGkey());
            // The StackInfo carries only the gkey and row index 3; even with men working on this
            // stack the check answers false, which the message ties to block A's side transfer
            // zone.
            info.setRowIndex(3L);
            Assert.assertFalse("block A has a side transfer zone", accessor.areMenWorkingBetweenStackAndWaterside(info));
        });
    }
}
