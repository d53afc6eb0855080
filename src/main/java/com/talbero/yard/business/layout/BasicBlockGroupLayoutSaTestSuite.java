/*
 * Tests the layout against a persisted yard with two groups: group A with blocks A1, A2, T1 and
 * T2, and group J with block B. Each test builds a fresh layout through the helper at the end,
 * which writes both lane models, loads the yard's bin groups and wraps each one in the coordinate
 * provider the coordinate cache returns. Some tests clear the layout's package-visible caches to
 * show which queries rely only on the providers. Unknown names, keys and ranges are checked to
 * give null, and group lookup by an unknown name is checked to throw.
 */
package com.talbero.yard.business.layout;

import com.google.common.collect.Sets;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class BasicBlockGroupLayoutSaTestSuite extends BaseN4Test {

    /**
     * Must be set up before the throwing call in a test, because the test stops at the exception.
     */
    @Rule
    public final ExpectedException _exceptionRule = ExpectedException.none();

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Collections.singleton(YardFixture.INSTANCE);
    }

    @Test
    public void testGetAllBlocks() {
        var layout = createLayoutWithTwoLanes();
        // Five blocks across both groups: four in group A and one in group J.
        Assert.assertEquals("unexpected number of block groups", 5, layout.getAllBlocks().size());
        var blockNames = layout.getAllBlocks().stream().map(IBlockRange::getBlockName).collect(Collectors.toSet());
        Assert.assertEquals(Sets.newHashSet("A1", "A2", "T1", "T2", "B"), blockNames);
    }

    @Test
    public void testGetBlockGroups() {
        var layout = createLayoutWithTwoLanes();
        // Emptying both caches shows that group listing reads the providers directly.
        layout._blockToCoordMap.clear();
        layout._blockMap.clear();
        Assert.assertEquals("unexpected number of block groups", 2, layout.getBlockGroups().size());
        var laneNames = layout.getBlockGroups().stream().map(IBlockGroup::getGroupName).collect(Collectors.toSet());
        Assert.assertEquals(Sets.newHashSet("A", "J"), laneNames);
    }

    @Test
    public void testFindBlockByName() {
        var layout = createLayoutWithTwoLanes();
        Assert.assertNotNull(layout.findBlockByName("A1"));
        Assert.assertNull(layout.findBlockByName("X"));
    }

    @Test
    public void testGetCoordinate() {
        var layout = createLayoutWithTwoLanes();
        // Keys are collected while the caches are still filled, because stack and row resolve
        // through them.
        Long stackGkey1 = layout.stack("A1", 1, 1).getBinGkey();
        Long stackGkey2 = layout.stack("B", 1, 1).getBinGkey();
        Long blockGkey = layout.block("B").getBlockGkey();
        Long rowGkey = layout.row("T1", 1).getBinGkey();

        // reset all caches
        layout._blockMap.clear();
        layout._blockToCoordMap.clear();

        // Stack, block and row keys all still resolve with empty caches, since getCoordinate only
        // asks the providers.
        Assert.assertTrue(layout.getCoordinate(stackGkey1).isPresent());
        Assert.assertTrue(layout.getCoordinate(stackGkey2).isPresent());
        Assert.assertTrue(layout.getCoordinate(blockGkey).isPresent());
        Assert.assertTrue(layout.getCoordinate(rowGkey).isPresent());
    }

    @Test
    public void testFindBlockContainingGkey() {
        var layout = createLayoutWithTwoLanes();
        Long stackGkey = layout.stack("A1", 1, 1).getBinGkey();
        Long blockGkey = layout.block("B").getBlockGkey();
        Long rowGkey = layout.row("T1", 1).getBinGkey();

        // The key -1 is expected to match no bin and to yield null rather than throw.
        Assert.assertNull(layout.findBlockContaining(-1L));
        Assert.assertEquals(layout.block("A1"), layout.findBlockContaining(stackGkey));
        Assert.assertEquals(layout.block("B"), layout.findBlockContaining(blockGkey));
        Assert.assertEquals(layout.block("T1"), layout.findBlockContaining(rowGkey));
    }

    @Test
    public void testFindBlockContainingRange() {
        var layout = createLayoutWithTwoLanes();
        IBlockRange range1 = layout.block("B");
        IBlockRange range2 = layout.rows("A1", 2, 3);
        // An expectation set this way allows getBlockName exactly once, and verify at the end
        // checks that the call was made.
        var mockRange = EasyMock.createMock(IBlockRange.class);
        EasyMock.expect(mockRange.getBlockName()).andReturn("X");
        EasyMock.replay(mockRange);

        Assert.assertEquals(layout.block("B"), layout.findBlockContaining(range1));
        Assert.assertEquals(layout.block("A1"), layout.findBlockContaining(range2));
        // An unknown block name gives null.
        Assert.assertNull(layout.findBlockContaining(mockRange));

        EasyMock.verify(mockRange);
    }

    @Test
    public void testFindBlockGroupContainingBlockName() {
        var layout = createLayoutWithTwoLanes();
        Assert.assertNull(layout.findBlockGroupContaining("X"));
        var group = layout.findBlockGroupContaining("A1");
        Assert.assertEquals("A", group.getGroupName());
    }

    @Test
    public void testFindBlockGroupContainingRange() {
        var layout = createLayoutWithTwoLanes();
        // A row of block B should map back to group J.
        IBlockRange range = layout.row("B", 1);
        var group = layout.findBlockGroupContaining(range);
        Assert.assertEquals("J", group.getGroupName());

        var range1 = EasyMock.createMock(IBlockRange.class);
        EasyMock.expect(range1.getBlockName()).andReturn("X");
        EasyMock.replay(range1);
        Assert.assertNull(layout.findBlockGroupContaining(range1));
        EasyMock.verify(range1);
    }

    @Test
    public void testBinGkeyPresentOnCoordinates() {
        var layout = createLayoutWithTwoLanes();
        // Each coordinate kind should carry the key of its bin, the same value testGetCoordinate
        // later looks up.
        Assert.assertNotNull("gkey not found on stack", layout.stack("A1", 1, 1).getBinGkey());
        Assert.assertNotNull("gkey not found on coordinate", layout.coordinate("B", 1, 1, 1).getBinGkey());
        Assert.assertNotNull("gkey not found on row", layout.row("T1", 1).getBinGkey());
        Assert.assertNotNull("gkey not found on block", layout.block("A1").getBinGkey());
    }

    @Test
    public void testFindBlockGroupByName() {
        var layout = createLayoutWithTwoLanes();
        Assert.assertNull(layout.findBlockGroupByName("X"));
        Assert.assertNotNull(layout.findBlockGroupByName("J"));
    }

    @Test
    public void testGroupThrows() {
        var layout = createLayoutWithTwoLanes();
        // A known group name is returned, while the unknown name must throw with the name in its
        // message.
        Assert.assertNotNull(layout.group("J"));
        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("xyz");
        layout.group("xyz");
    }

    BasicBlockGroupLayout createLayoutWithTwoLanes() {
        // The first lane model is given a bin code unique to this suite.
        var laneA = YardModelFactory.twoTranstainerBlocks().useUniqueBinCodeForThisTestSuite();
        var laneB = YardModelFactory.oneTranstainerBlockWithoutTz();
        // The second lane takes the first lane's model code, which the assertion of two bin groups
        // below depends on.
        laneB.setBinModelCode(laneA.getBinModelCode()); // adjust model code
        harness().writeModels(laneA, laneB);
        // The models are written first, and the layout is then built inside a session whose result
        // is returned.
        return session().openAndGet(() -> {
            var yardBinModel = ContextHelper.getThreadYard().getYrdBinModel();
            List<BinGroup> binGroups = BinGroup.findBinGroupsForOwningBin(yardBinModel, true);
            var binCoordinateCache = (IBinCoordinateCache) getRoasteryBean("binCoordinateCache");
            // Guards the fixture by expecting one bin group per lane.
            Assert.assertEquals("unexpected number of bin groups", 2, binGroups.size());
            // Each bin group becomes a coordinate provider from the cache, in the order the bin
            // groups were found.
            return new BasicBlockGroupLayout(binGroups.stream()
                    .map(binCoordinateCache::getCoordinatesForBinGroup)
                    .collect(Collectors.toList()));
        });
    }
}
