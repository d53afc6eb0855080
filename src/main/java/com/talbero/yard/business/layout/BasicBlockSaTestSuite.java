/*
 * Checks the behaviour expected of BasicBlock, a block built from a BasicBlockRange plus a
 * YardBlockTypeEnum. Each test builds its own block, so no state is shared and the tests can run
 * in any order. The seven-index range constructor takes the first and last bay, then the first and
 * last cell, then the first and last tier, followed by the association enum; testRows proves this
 * order by reading the bounds back. The tests cover transfer-point checks, set-once identifiers,
 * the defaults for position and compass direction, equality, and the bay sub-ranges returned by
 * rows, firstRow and lastRow.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BasicBlockSaTestSuite {
	@Test
	public void addTransferPoint() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// The point comes from block.stack(1, 3) on the block itself, so adding it must succeed
		// and be the only entry.
		final ICoordinate tp = new BasicCoordinate(block.stack(1, 3));
		block.addTransferPoint(tp);
		assertEquals(1, block.getTransferPoints().size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void addTransferPointFailsForStowageBlock() throws Exception {
		// The layout matches the passing test but the association enum is null, and with that
		// addTransferPoint is expected to throw IllegalArgumentException.
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, null), YardBlockTypeEnum.ASC);
		final ICoordinate tp = new BasicCoordinate(block.stack(1, 3));
		block.addTransferPoint(tp);
	}

	@Test(expected = IllegalArgumentException.class)
	public void addTransferPointFailsOutOfRange() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// Index 20 in every position lies past bays 1–4 and cells 1–10 of the block, so the point
		// is expected to be rejected.
		final ICoordinate tp = new BasicCoordinate(new BasicBlockRange("A", 20, 20, 20, TZBlockAssociationEnum.COLHIGH));
		block.addTransferPoint(tp);
	}

	@Test(expected = UnsupportedOperationException.class)
	public void getTransferPointsUnmodifiable() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		final ICoordinate tp = new BasicCoordinate(block.stack(1, 3));
		block.addTransferPoint(tp);
		// The returned collection must reject add with UnsupportedOperationException, so points
		// can only be added through addTransferPoint.
		block.getTransferPoints().add(tp);
	}

	@Test
	public void getBlockType() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, null), YardBlockTypeEnum.ASC);
		assertEquals(YardBlockTypeEnum.ASC, block.getBlockType());
	}

	@Test
	public void getBinGroupName() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, null), YardBlockTypeEnum.ASC);
		assertNull(block.getBinGroupName());
		block.setBinGroupName("myName");
		assertEquals("myName", block.getBinGroupName());
	}

	@Test(expected = IllegalStateException.class)
	public void setBinGroupName() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, null), YardBlockTypeEnum.ASC);
		block.setBinGroupName("myName");
		// A second call with a different name is expected to throw IllegalStateException, so the
		// name can be set only once.
		block.setBinGroupName("otherName");
	}

	@Test
	public void getBlockGkey() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, null), YardBlockTypeEnum.ASC);
		assertNull(block.getBlockGkey());
		// The value written with setBinGkey is the one read back through getBlockGkey.
		block.setBinGkey(1L);
		assertEquals(Long.valueOf(1), block.getBlockGkey());
	}

	@Test(expected = IllegalStateException.class)
	public void setBlockGkey() throws Exception {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, null), YardBlockTypeEnum.ASC);
		block.setBinGkey(1L);
		// Setting a different value a second time throws IllegalStateException, the same set-once
		// rule that BasicCoordinate.setBinGkey applies.
		block.setBinGkey(2L);
	}

	@Test
	public void testIsStraddleBlock() {
		BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		assertFalse(block.isStraddleBlock());
		// Only the block type differs from the first block, so the type alone decides
		// isStraddleBlock.
		block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.STRADDLE);
		assertTrue(block.isStraddleBlock());
	}

	@Test
	public void testEqualsObject() {
		final BasicBlock block1 = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		final BasicBlock block2 = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		final BasicBlock block3 = new BasicBlock(new BasicBlockRange("A", 2, 2, 2, 2, 2, 2, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		final BasicCoordinate coord = new BasicCoordinate(new BasicBlockRange("A", 2, 2, 2, 2, 2, 2, TZBlockAssociationEnum.COLHIGH));

		assertEquals(block1, block1);
		assertEquals(block1, block2);
		assertEquals(block2, block1);
		assertNotEquals(block2, block3);
		assertNotEquals(block3, block2);
		// coord has the same range as block3, yet the two must differ in both directions.
		// BasicCoordinate.equals compares exact runtime classes, so coord.equals(block3) is false.
		assertNotEquals(block3, coord);
		assertNotEquals(coord, block3);
		assertNotEquals(block2, coord);
	}

	@Test
	public void testSetPosition() {
		final BasicBlock block1 = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// A new block is at x = 0 until setPosition is called, and the delta of 0 requires the
		// doubles to match exactly.
		assertEquals(0, block1.getXCoord(), 0);
		block1.setPosition(1.2, 1.3);
		assertEquals(1.2, block1.getXCoord(), 0);
		assertEquals(1.3, block1.getYCoord(), 0);
	}

	@Test
	public void testSetCompassDirection() {
		final BasicBlock block1 = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 1, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// The compass direction starts as UNKNOWN, not null.
		assertEquals(CompassDirectionEnum.UNKNOWN, block1.getCompassDirection());
		block1.setCompassDirection(CompassDirectionEnum.NORTH);
		assertEquals(CompassDirectionEnum.NORTH, block1.getCompassDirection());
	}

	@Test
	public void testRows() {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 5, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// rows(2, 3) narrows only the bay bounds, to 2–3, and keeps cells 1–10 and tiers 1–5
		// whole.
		final IBlockRange range = block.rows(2, 3);
		assertEquals(2, range.getFirstBayIndex());
		assertEquals(3, range.getLastBayIndex());
		assertEquals(1, range.getFirstCellIndex());
		assertEquals(10, range.getLastCellIndex());
		assertEquals(1, range.getFirstTierIndex());
		assertEquals(5, range.getLastTierIndex());
	}

	@Test
	public void testFirstRow() {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 5, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// firstRow is the single bay 1 with every cell of the block.
		final IBlockRange range = block.firstRow();
		assertEquals(1, range.getFirstBayIndex());
		assertEquals(1, range.getLastBayIndex());
		assertEquals(1, range.getFirstCellIndex());
		assertEquals(10, range.getLastCellIndex());
	}

	@Test
	public void testLastRow() {
		final BasicBlock block = new BasicBlock(new BasicBlockRange("A", 1, 4, 1, 10, 1, 5, TZBlockAssociationEnum.COLHIGH), YardBlockTypeEnum.ASC);
		// lastRow is the single bay 4, the block's last bay.
		final IBlockRange range = block.lastRow();
		assertEquals(4, range.getFirstBayIndex());
		assertEquals(4, range.getLastBayIndex());
		assertEquals(1, range.getFirstCellIndex());
		assertEquals(10, range.getLastCellIndex());
	}
}
