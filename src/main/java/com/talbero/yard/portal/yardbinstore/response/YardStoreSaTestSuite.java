/*
 * Tests the YardStore lookups in two ways: against the shared _yardStore built by
 * AbstractYardEntitiesDataSet, and against fresh YardStore instances whose package-visible lookup
 * functions and maps are set by hand. The null-argument tests check that each finder returns null
 * or an empty list instead of failing. The min/max tests use EasyMock with exact call counts, so
 * they also fix how many times each finder may call the block function and read each bin.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.spatial.BinField;
import com.talbero.yard.AbstractYardEntitiesDataSet;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class YardStoreSaTestSuite extends AbstractYardEntitiesDataSet {

    @Test
    public void testFindStackByRowColumn() {

        // Takes whichever block the map yields first; the check below holds for any block.
        YardStoreBlock yardStoreBlock = (YardStoreBlock) _yardStore.getBlocks().values().iterator().next();
        // Every stack in every section must come back from findStack when given its block gkey,
        // its section's row index and its own column index. Equality here means the same gkey and
        // owning location.
        yardStoreBlock.getChildrenBins().stream()
                .flatMap(inSectionBin -> inSectionBin.getChildrenBins().stream())
                .map(IYardStoreStack.class::cast)
                .forEach(inStackBin -> Assert.assertEquals(inStackBin, _yardStore.findStack(yardStoreBlock.getBinGKey(), inStackBin.getSection()
                        .getRowIndex(), inStackBin.getColumnIndex())));

        // A row of -1 and a column of Long.MAX_VALUE match no stack, and the lookup must give null
        // rather than throw.
        Assert.assertNull(_yardStore.findStack(yardStoreBlock.getBinGKey(), -1L, Long.MAX_VALUE));
    }

    @Test
    public void testStacksSupplier() {
        // The dataset's block with gkey 1 is expected to hold 12 * 10 = 120 stacks.
        Assert.assertEquals(12L * 10L, _yardStore.findAllStacksForBlock(1L).size());
    }

    @Test
    public void testFindStackInBlock() {
        // A lookup by stack name succeeds in block 1, but the same name under block gkey -1 gives
        // null.
        Assert.assertNotNull(_yardStore.findStack(1L, "M00A11"));
        Assert.assertNull(_yardStore.findStack(-1L, "M00A11"));
    }


    @Test
    public void testFindSection() {
        // A store from the no-argument constructor has no bins, so these calls test only the null
        // guards.
        YardStore testYardStore = new YardStore();
        Assert.assertNull("yard store returns null yardStoreSection if block gkey is null",
                          testYardStore.findSection(null, 1L));
        Assert.assertNull("yard store returns null yardStoreSection if row index is null",
                          testYardStore.findSection(1L, null));
    }

    @Test
    public void testFindAllStacks() {
        YardStore testYardStore = new YardStore();
        Assert.assertTrue("yard store returns empty list if either argument is null",
                          testYardStore.findAllStacks(null, 1L).isEmpty());
        Assert.assertTrue("yard store returns empty list if either argument is null",
                          testYardStore.findAllStacks(1L, null).isEmpty());
    }

    @Test
    public void testFindStack() {
        YardStore testYardStore = new YardStore();
        Assert.assertNull("yard store returns null if either argument is null",
                          testYardStore.findStack(1L, 1L, null));
        Assert.assertNull("yard store returns null if either argument is null",
                          testYardStore.findStack(1L, null, 1L));
        Assert.assertNull("yard store returns null if either argument is null",
                          testYardStore.findStack(null, 1L, 1L));
    }

    @Test
    public void testFindSectionFromStore() {
        YardStore testYardStore = new YardStore();
        Assert.assertNull("yard store returns null if section gkey is null",
                          testYardStore.findSectionFromStore(null));
    }

    @Test
    public void testFindStackFromStore() {
        YardStore testYardStore = new YardStore();
        Assert.assertNull("yard store returns null if stack gkey is null",
                          testYardStore.findStackFromStore(null));
    }

    @Test
    public void testFindMinMaxRow() {
        IYardStoreSection sectionA = EasyMock.createMock("sectionA", IYardStoreSection.class);
        IYardStoreSection sectionB = EasyMock.createMock("sectionB", IYardStoreSection.class);
        Function<Long, List<IYardStoreSection>> mockSectionsByBlock = EasyMock.createMock(Function.class);

        // times(2) because findMinRowForBlock and findMaxRowForBlock each read every section's row
        // index once.
        EasyMock.expect(sectionA.getRowIndex()).andReturn(1L).times(2);
        EasyMock.expect(sectionB.getRowIndex()).andReturn(2L).times(2);
        // Each finder calls the block function once, so two calls in total; verify fails if either
        // finder calls it again or stops calling it.
        EasyMock.expect(mockSectionsByBlock.apply(0L)).andReturn(Arrays.asList(sectionA, sectionB)).times(2);

        EasyMock.replay(sectionA, sectionB, mockSectionsByBlock);

        YardStore testYardStore = new YardStore();
        // Replacing the function means the finders see only the two mocked sections.
        testYardStore._sectionsByBlock = mockSectionsByBlock;

        // Rows 1 and 2 give minimum 1 and maximum 2.
        Assert.assertEquals("Unexpected minimum row", 1L, testYardStore.findMinRowForBlock(0L));
        Assert.assertEquals("Unexpected maximum row", 2L, testYardStore.findMaxRowForBlock(0L));

        EasyMock.verify(sectionA, sectionB, mockSectionsByBlock);
    }

    @Test
    public void testFindMinMaxColumn() {
        // The mocks are stacks even though they are named sectionA and sectionB.
        IYardStoreStack sectionA = EasyMock.createMock("sectionA", IYardStoreStack.class);
        IYardStoreStack sectionB = EasyMock.createMock("sectionB", IYardStoreStack.class);
        Function<Long, List<IYardStoreStack>> mockStacksByBlock = EasyMock.createMock(Function.class);

        EasyMock.expect(sectionA.getColumnIndex()).andReturn(1L).times(2);
        EasyMock.expect(sectionB.getColumnIndex()).andReturn(2L).times(2);
        EasyMock.expect(mockStacksByBlock.apply(0L)).andReturn(Arrays.asList(sectionA, sectionB)).times(2);

        EasyMock.replay(sectionA, sectionB, mockStacksByBlock);

        YardStore testYardStore = new YardStore();
        testYardStore._stacksByBlock = mockStacksByBlock;

        Assert.assertEquals("Unexpected minimum column", 1L, testYardStore.findMinColumnForBlock(0L));
        Assert.assertEquals("Unexpected maximum column", 2L, testYardStore.findMaxColumnForBlock(0L));

        EasyMock.verify(sectionA, sectionB, mockStacksByBlock);
    }

    @Test
    public void testFindMinMaxTier() {
        IYardStoreStack sectionA = EasyMock.createMock("sectionA", IYardStoreStack.class);
        IYardStoreStack sectionB = EasyMock.createMock("sectionB", IYardStoreStack.class);
        Function<Long, List<IYardStoreStack>> mockStacksByBlock = EasyMock.createMock(Function.class);

        // once() on each field means findMaxTierForBlock reads only ABN_Z_INDEX_MAX and
        // findMinTierForBlock reads only ABN_Z_INDEX_MIN.
        EasyMock.expect(sectionA.getFieldValue(BinField.ABN_Z_INDEX_MAX)).andReturn(5L).once();
        EasyMock.expect(sectionA.getFieldValue(BinField.ABN_Z_INDEX_MIN)).andReturn(1L).once();
        EasyMock.expect(sectionB.getFieldValue(BinField.ABN_Z_INDEX_MAX)).andReturn(4L).once();
        EasyMock.expect(sectionB.getFieldValue(BinField.ABN_Z_INDEX_MIN)).andReturn(0L).once();
        EasyMock.expect(mockStacksByBlock.apply(0L)).andReturn(Arrays.asList(sectionA, sectionB)).times(2);

        EasyMock.replay(sectionA, sectionB, mockStacksByBlock);

        YardStore testYardStore = new YardStore();
        testYardStore._stacksByBlock = mockStacksByBlock;

        // The minimum comes from sectionB's min of 0 and the maximum from sectionA's max of 5. The
        // finders must therefore take each extreme across all stacks, not both from one stack.
        Assert.assertEquals("Unexpected minimum tier", 0L, testYardStore.findMinTierForBlock(0L));
        Assert.assertEquals("Unexpected maximum tier", 5L, testYardStore.findMaxTierForBlock(0L));

        EasyMock.verify(sectionA, sectionB, mockStacksByBlock);
    }

    @Test
    public void testContainsBin() {
        Long yardBinModelGkey = 1001L;
        Long yardStackGkey = 1002L;
        Long yardSectionGkey = 1003L;
        Long stackBlockGkey = 1004L;

        IYardStoreStack stack = EasyMock.createMock("stack", IYardStoreStack.class);
        IYardStoreSection section = EasyMock.createMock("section", IYardStoreSection.class);
        // Block gkey 1004 with parent gkey 1001, located in the yard with owning gkey 6.
        YardStoreBlock yardStoreBlock = new YardStoreBlock(stackBlockGkey, "block", yardBinModelGkey, LocTypeEnum.YARD, 6l);

        // Replayed with no expectations, so any method call on these mocks fails. containsBin must
        // find them by gkey through the maps alone.
        EasyMock.replay(stack, section);

        // The third argument, 1001, is the gkey that containsBin is expected to recognise as the
        // store itself.
        YardStore testYardStore = new YardStore(0L, "yard", yardBinModelGkey, null);
        testYardStore._stackByGkey.put(yardStackGkey, stack);
        testYardStore._blockMap.put(stackBlockGkey, yardStoreBlock);
        testYardStore._sectionByGkey.put(yardSectionGkey, section);

        Assert.assertFalse(testYardStore.containsBin(null));
        // new Long creates a separate object, so this passes only if containsBin compares gkeys by
        // value, not by identity.
        Assert.assertTrue(testYardStore.containsBin(new Long(yardBinModelGkey)));
        Assert.assertTrue(testYardStore.containsBin(yardBinModelGkey));
        Assert.assertTrue(testYardStore.containsBin(yardStackGkey));
        Assert.assertTrue(testYardStore.containsBin(stackBlockGkey));
        Assert.assertTrue(testYardStore.containsBin(yardSectionGkey));
        // A gkey present in no map gives false.
        Assert.assertFalse(testYardStore.containsBin(12839823L));

        EasyMock.verify(stack, section);
    }
}
