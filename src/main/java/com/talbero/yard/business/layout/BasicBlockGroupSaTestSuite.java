/*
 * Tests for BasicBlockGroup covering three areas: linking stowage blocks to transfer-zone blocks,
 * connectedness, and building rows, tiers, stacks, coordinates and ranges by block name with
 * bounds checks. Two helpers supply the blocks. createBlock makes a one-bay, one-cell, one-tier
 * block, where a null TZ association marks a stowage block. getTranstainerBlock loads a group
 * whose only block, BB, has 10 bays, 4 cells and 5 tiers. Failure tests arm the shared exception
 * rule before the call that should throw.
 */
package com.talbero.yard.business.layout;

import com.google.common.collect.Iterables;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * Basic test cases verifying all is well with BasicBlockGroup across its public API.
 */
public class BasicBlockGroupSaTestSuite extends BaseN4Test {
    /**
     * JUnit requires rule fields to be public. With none(), a test fails on any exception unless
     * expect was called first, and JUnit builds a fresh instance per test, so an armed rule never
     * leaks into the next test.
     */
    @Rule
    public final ExpectedException _exceptionRule = ExpectedException.none();

    @Override
    protected Collection<TestFixture> getFixtures() {
        // Collections.singleton returns an immutable one-element set, so only the yard fixture is
        // requested.
        return Collections.singleton(YardFixture.INSTANCE);
    }

    @Test
    public void testTwoBlocksSameName() {
        // b1 is a stowage block and b2 a transfer zone, but both are named B1, so link must reject
        // them on the name clash alone.
        IBlock b1 = createBlock("B1", (TZBlockAssociationEnum) null);
        IBlock b2 = createBlock("B1", TZBlockAssociationEnum.ROWLOW);
        BasicBlockGroup lane = new BasicBlockGroup("lane");

        // The rule must be armed before link; expectMessage matches a substring of the exception
        // message.
        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("block names must be unique");
        lane.link(b1, b2);
    }

    @Test
    public void testBlockWithTwoTransferZones() {
        IBlock b1 = createBlock("B1", (TZBlockAssociationEnum) null);
        IBlock b2 = createBlock("B2", TZBlockAssociationEnum.ROWLOW);
        IBlock b3 = createBlock("B3", TZBlockAssociationEnum.ROWLOW);
        BasicBlockGroup lane = new BasicBlockGroup("lane");
        // b1 is linked twice, once to each of the two transfer zones b2 and b3.
        lane.link(b1, b2);
        lane.link(b1, b3);

        // Only b1 counts as stowage; b2 and b3 carry ROWLOW and are excluded.
        Assert.assertEquals(1, lane.getStowageBlocks().size());
        Assert.assertTrue(lane.getStowageBlocks().contains(b1));
        Assert.assertSame(b1, lane.getStowageBlockForTransferZone(b2));
        Assert.assertSame(b1, lane.getStowageBlockForTransferZone(b3));
        Assert.assertTrue(lane.getTransferZones(b1).size() == 2);
        Assert.assertTrue(lane.isConnected(b1, b2));
        Assert.assertTrue(lane.isConnected(b2, b1));
        // These asserts also require isConnected to be reflexive, true for a block with itself.
        Assert.assertTrue(lane.isConnected(b1, b1));
        Assert.assertTrue(lane.isConnected(b2, b2));
        // blocks aren't automatically connected to one another just because they're tied to the same block
        Assert.assertFalse(lane.isConnected(b2, b3));

        // containsRange accepts the stowage block and both transfer zones alike.
        Assert.assertTrue(lane.containsRange(b1));
        Assert.assertTrue(lane.containsRange(b2));
        Assert.assertTrue(lane.containsRange(b3));

        // B4 has the same 1x1x1 shape but was never linked, so it is not in the group.
        Assert.assertFalse(lane.containsRange(createBlock("B4", (TZBlockAssociationEnum) null)));

        Assert.assertSame(b1, lane.findBlockByName("B1"));
        // An unknown name gives null here, whereas rows, coordinate and range throw for one.
        Assert.assertNull(lane.findBlockByName("B4"));
    }

    @Test
    public void testRows() {
        IBlockGroup blockGroup = getTranstainerBlock();
        // Bays 2..5 over the full cell span 1..4 and tier span 1..5 of BB show that rows fixes
        // only the bay axis.
        IBlockRange range = blockGroup.rows("BB", 2, 5);
        Assert.assertTrue(blockGroup.containsRange(range));
        Assert.assertEquals(2, range.getFirstBayIndex());
        Assert.assertEquals(5, range.getLastBayIndex());
        Assert.assertEquals(1, range.getFirstCellIndex());
        Assert.assertEquals(4, range.getLastCellIndex());
        Assert.assertEquals(1, range.getFirstTierIndex());
        Assert.assertEquals(5, range.getLastTierIndex());
    }

    @Test
    public void testRowsIllegalRange() {
        _exceptionRule.expect(IllegalArgumentException.class);

        IBlockGroup blockGroup = getTranstainerBlock();
        // bay index 20 lies beyond the last bay of test block BB
        blockGroup.rows("BB", 2, 20);
    }

    @Test
    public void testRowsIllegalName() {
        _exceptionRule.expect(IllegalArgumentException.class);
        // The message carries the missing name, XX here.
        _exceptionRule.expectMessage("cannot locate block with name: XX");

        IBlockGroup blockGroup = getTranstainerBlock();
        blockGroup.rows("XX", 1, 3);
    }

    @Test
    public void testTiers() {
        IBlockGroup group = getTranstainerBlock();
        IBlockRange tiers = group.tiers("BB", 2, 3);
        // The expected range covers all 10 bays and all 4 cells but only tiers 2..3.
        // BasicBlockRange.equals compares the name and the six bounds.
        IBlockRange expected = group.findBlockByName("BB").createSubRange(1, 10, 1, 4, 2, 3);
        Assert.assertEquals(expected, tiers);
    }

    @Test
    public void testRow() {
        IBlockGroup blockGroup = getTranstainerBlock();
        // A single row: bay 2 gives bays 2..2 with every cell and tier.
        IBlockRange range = blockGroup.row("BB", 2);
        Assert.assertTrue(blockGroup.containsRange(range));
        Assert.assertEquals(2, range.getFirstBayIndex());
        Assert.assertEquals(2, range.getLastBayIndex());
        Assert.assertEquals(1, range.getFirstCellIndex());
        Assert.assertEquals(4, range.getLastCellIndex());
        Assert.assertEquals(1, range.getFirstTierIndex());
        Assert.assertEquals(5, range.getLastTierIndex());
    }

    @Test
    public void testRowIllegalArgument() {
        _exceptionRule.expect(IllegalArgumentException.class);

        IBlockGroup blockGroup = getTranstainerBlock();
        // -1 lies below BB's first bay, 1.
        blockGroup.row("BB", -1);
    }

    @Test
    public void testStack() {
        IBlockGroup blockGroup = getTranstainerBlock();
        // Bay 2 and cell 4 fix one stack; tiers stay 1..5.
        IBlockRange range = blockGroup.stack("BB", 2, 4);
        Assert.assertTrue(blockGroup.containsRange(range));
        Assert.assertEquals(2, range.getFirstBayIndex());
        Assert.assertEquals(2, range.getLastBayIndex());
        Assert.assertEquals(4, range.getFirstCellIndex());
        Assert.assertEquals(4, range.getLastCellIndex());
        Assert.assertEquals(1, range.getFirstTierIndex());
        Assert.assertEquals(5, range.getLastTierIndex());
    }

    @Test
    public void testStackIllegalArgument() {
        _exceptionRule.expect(IllegalArgumentException.class);

        IBlockGroup blockGroup = getTranstainerBlock();
        // The indices would fit BB, so only the unknown name can cause the failure.
        blockGroup.stack("XX", 2, 4);
    }

    @Test
    public void testCoordinate() {
        IBlockGroup blockGroup = getTranstainerBlock();
        // Bay 1, cell 2 and tier 3 collapse each axis to one index.
        ICoordinate coordinate = blockGroup.coordinate("BB", 1, 2, 3);
        Assert.assertTrue(blockGroup.containsRange(coordinate));
        Assert.assertEquals(1, coordinate.getFirstBayIndex());
        Assert.assertEquals(1, coordinate.getLastBayIndex());
        Assert.assertEquals(2, coordinate.getFirstCellIndex());
        Assert.assertEquals(2, coordinate.getLastCellIndex());
        Assert.assertEquals(3, coordinate.getFirstTierIndex());
        Assert.assertEquals(3, coordinate.getLastTierIndex());
        // A coordinate built by name has no bin key and zero X and Y; a delta of 0 demands exact
        // equality.
        Assert.assertNull(coordinate.getBinGkey());
        Assert.assertEquals(0, coordinate.getXCoord(), 0);
        Assert.assertEquals(0, coordinate.getYCoord(), 0);
    }

    @Test
    public void testCoordinateIllegalRange() {
        _exceptionRule.expect(IllegalArgumentException.class);

        IBlockGroup blockGroup = getTranstainerBlock();
        // BB is 5 tiers high
        blockGroup.coordinate("BB", 1, 2, 7);
    }

    @Test
    public void testCoordinateIllegalName() {
        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("cannot locate block with name: XX");

        IBlockGroup blockGroup = getTranstainerBlock();
        // Indices 1, 3, 2 would be valid in BB, so the name is what fails.
        blockGroup.coordinate("XX", 1, 3, 2);
    }

    @Test
    public void testRange() {
        IBlockGroup blockGroup = getTranstainerBlock();
        // Bays 1..3 and cells 2..4, with tiers left at the full 1..5.
        IBlockRange range = blockGroup.range("BB", 1, 3, 2, 4);
        Assert.assertTrue(blockGroup.containsRange(range));
        Assert.assertEquals(1, range.getFirstBayIndex());
        Assert.assertEquals(3, range.getLastBayIndex());
        Assert.assertEquals(2, range.getFirstCellIndex());
        Assert.assertEquals(4, range.getLastCellIndex());
        Assert.assertEquals(1, range.getFirstTierIndex());
        Assert.assertEquals(5, range.getLastTierIndex());
    }

    @Test
    public void testRangeIllegalRange() {
        _exceptionRule.expect(IllegalArgumentException.class);

        IBlockGroup blockGroup = getTranstainerBlock();
        // Last bay 100 exceeds BB's 10 bays, while cell 1..1 is valid.
        blockGroup.range("BB", 2, 100, 1, 1);
    }

    @Test
    public void testRangeIllegalName() {
        _exceptionRule.expect(IllegalArgumentException.class);
        _exceptionRule.expectMessage("cannot locate block with name: XX");

        IBlockGroup blockGroup = getTranstainerBlock();
        blockGroup.range("XX", 1, 3, 1, 1);
    }

    @Test
    public void testCoordinateConnectedness() {
        IBlock b1 = createBlock("B1", (TZBlockAssociationEnum) null);
        IBlock t1 = createBlock("T1", TZBlockAssociationEnum.ROWLOW);

        // One group holds two separate pairs, B1 with T1 and B2 with T2.
        BasicBlockGroup lane = new BasicBlockGroup("lane");
        IBlock b2 = createBlock("B2", (TZBlockAssociationEnum) null);
        IBlock t2 = createBlock("T2", TZBlockAssociationEnum.ROWLOW);


        lane.link(b1, t1);
        lane.link(b2, t2);

        // Coordinates are made on both stowage and transfer-zone blocks; 1,1,1 is the only cell
        // each 1x1x1 block has.
        ICoordinate coordinateOne = lane.coordinate("B1",1,1,1);
        ICoordinate coordinateTwo = lane.coordinate("T1",1,1,1);
        ICoordinate coordinateThree = lane.coordinate("B2",1,1,1);
        ICoordinate coordinateFour = lane.coordinate("T2",1,1,1);

        Assert.assertTrue("Test blocks not connected as expected", lane.isConnected(b1,t1));
        Assert.assertTrue("Test blocks not connected as expected", lane.isConnected(b2,t2));
        Assert.assertTrue("Test blocks not connected as expected", !lane.isConnected(b2,t1));
        Assert.assertTrue("Test blocks not connected as expected", !lane.isConnected(b1,t2));

        // Coordinate connectedness follows the links of their blocks. One and Two lie on B1 and
        // T1, which are linked.
        Assert.assertTrue("Coordinates not considered as connected when they should be",
                lane.isConnected(coordinateOne, coordinateTwo));
        Assert.assertTrue("Coordinates not considered as connected when they should be",
                lane.isConnected(coordinateThree, coordinateFour));
        // B1 and B2 are both stowage blocks in one group, yet they are not connected because no
        // link joins them.
        Assert.assertTrue("Coordinates considered as connected when they should NOT be",
                !lane.isConnected(coordinateOne, coordinateThree));
        Assert.assertTrue("Coordinates considered as connected when they should NOT be",
                !lane.isConnected(coordinateOne, coordinateFour));
        Assert.assertTrue("Coordinates considered as connected when they should NOT be",
                !lane.isConnected(coordinateTwo, coordinateThree));
        Assert.assertTrue("Coordinates considered as connected when they should NOT be",
                !lane.isConnected(coordinateTwo, coordinateFour));
    }


    @Test
    public void testGetStowageBlockWhenNoTzsPresent() {
        IBlock b1 = createBlock("B1", (TZBlockAssociationEnum) null);
        BasicBlockGroup lane = new BasicBlockGroup("lane");
        // registerBlock adds a block without any transfer zone, and it must still be reported as
        // stowage.
        lane.registerBlock(b1);

        Assert.assertEquals("unexpected number of stowage blocks", 1, lane.getStowageBlocks().size());
    }

    @Test
    public void testFindBlockContaining() {
        IBlockGroup blockGroup = getTranstainerBlock();
        // Argument order is first and last bay, first and last cell, first and last tier, then a
        // null TZ association; 3..3 on each axis lies inside BB.
        IBlockRange range = new BasicBlockRange("BB", 3, 3, 3, 3, 3, 3, null);
        IBlock block = blockGroup.findBlockContaining(range);
        Assert.assertNotNull("could not find block", block);
        Assert.assertTrue(block.contains(range));
        // A name not in the group yields null rather than an exception.
        IBlockRange range1 = new BasicBlockRange("XX", 3, 3, 3, 3, 3, 3, null);
        IBlock block1 = blockGroup.findBlockContaining(range1);
        Assert.assertNull("findBlockContaining should not find a block with bad name", block1);
        // Bays 3..100 overrun BB. findBlockContaining returns null where rows would throw.
        IBlockRange range2 = new BasicBlockRange("BB", 3, 100, 3, 3, 3, 3, null);
        IBlock block2 = blockGroup.findBlockContaining(range2);
        Assert.assertNull("findBlockContaining should not find a block outside the range", block2);
    }

    /*
     * Test to show finding the closest transfer point returns the appropriate coordinate if the destination
     * coordinate is on the stowage block and also if it is on the transfer zone.
     * The transfer point should be the same bay as the dest
     */
    @Test
    public void testFindClosestTransferPoint() {
        YardModel yardModel = YardModelFactory.smallTranstainerBlock();
        // The model is written through the harness before the group is queried.
        harness().writeModel(yardModel);
        BasicBlockGroup blockGroup = (BasicBlockGroup) Iterables.getOnlyElement(yardModel.getBlockGroups());
        // get throws NoSuchElementException if the Optional is empty. Here a destination in bay 5
        // of stowage block A must give a transfer point on T in the same bay.
        ICoordinate coord = blockGroup.findClosestTransferPoint(yardModel.coordinate("A", 5, 1, 1)).get();
        Assert.assertTrue(coord.isTransferZone());
        Assert.assertEquals("T", coord.getBlockName());
        Assert.assertEquals(5, coord.getFirstBayIndex());

        // A destination already on the transfer zone T still resolves to T at bay 5.
        ICoordinate coord1 = blockGroup.findClosestTransferPoint(yardModel.coordinate("T", 5, 1, 1)).get();
        Assert.assertEquals("T", coord1.getBlockName());
        Assert.assertEquals(5, coord1.getFirstBayIndex());
    }

    @Test
    public void testFindClosestTransferPointNoTransferZones() {
        YardModel yardModel = YardModelFactory.oneTranstainerBlockWithoutTz();
        harness().writeModel(yardModel);
        BasicBlockGroup blockGroup = (BasicBlockGroup) Iterables.getOnlyElement(yardModel.getBlockGroups());
        Optional<ICoordinate> coord = blockGroup.findClosestTransferPoint(yardModel.coordinate("B", 5, 1, 1));
        // With no transfer zone in the group, the result is an empty Optional rather than an
        // exception.
        Assert.assertFalse(coord.isPresent());
    }

    @Test
    public void testFindRelatedStowageBlock() {
        IBlockGroup blockGroup = Iterables.getOnlyElement(YardModelFactory.twoTranstainerBlocks().getBlockGroups());
        Assert.assertTrue("this test requires BasicBlockGroup", blockGroup instanceof BasicBlockGroup);

        // A row on stowage block A1 maps to A1, and a stack on transfer zone T1 maps to its
        // stowage block A1. A stack on A2 maps to A2.
        Assert.assertSame(blockGroup.block("A1"), blockGroup.findRelatedStowageBlock(blockGroup.row("A1", 1)));
        Assert.assertSame(blockGroup.block("A1"), blockGroup.findRelatedStowageBlock(blockGroup.stack("T1", 1, 1)));
        Assert.assertSame(blockGroup.block("A2"), blockGroup.findRelatedStowageBlock(blockGroup.stack("A2", 1, 1)));
    }

    /**
     * Test utility creates a 1Bx1Cx1T test block with optional TZ association
     */
    IBlock createBlock(String inName, TZBlockAssociationEnum inTzEnum) {
        // The four-index constructor sets first equal to last on each axis, so the block is bay 1,
        // cell 1, tier 1.
        return new BasicBlock(new BasicBlockRange(inName, 1, 1, 1, inTzEnum), YardBlockTypeEnum.UNKNOWN);
    }

    /**
     * Utility returns a BasicBlockGroup whose only block is named BB with 10 bays and 4 cells.
     * Each stack is 5 tiers high.
     */
    BasicBlockGroup getTranstainerBlock() {
        YardModel model = YardModelFactory.oneTranstainerBlock();
        IBlockGroup blockGroup = Iterables.getOnlyElement(model.getBlockGroups());
        // The assert makes a wrong group type fail with a clear message instead of a
        // ClassCastException on the cast below.
        Assert.assertTrue("this test requires BasicBlockGroup", blockGroup instanceof BasicBlockGroup);
        return (BasicBlockGroup) blockGroup;
    }
}
