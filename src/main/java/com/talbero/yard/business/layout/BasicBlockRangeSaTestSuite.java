package com.talbero.yard.business.layout;

import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.util.ArrayList;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class BasicBlockRangeSaTestSuite {
	/*
	 * TEST: isValidIndices
	 * COMMENT: Verify that the valid indices are properly recognized.
	 */
	@Test
	public void testIsValidIndices()
	{
		int b1 = 1;
		int b2 = 5;
		int c1 = 2;
		int c2 = 3;
		int t1 = 1;
		int t2 = 8;
		
		// Argument order is name, first/last bay, first/last cell, first/last tier, then the
		// transfer-zone association; null means no association.
		BasicBlockRange range = new BasicBlockRange("B1", b1,b2,c1,c2,t1,t2,null);

		// Each group varies one axis and holds the others at valid values; both ends of every
		// range are inclusive, so first-1 and last+1 fail, e.g. bays 0 and 6 against 1..5.
		Assert.assertTrue(range.isValidIndices(1, 2, 1));
		Assert.assertTrue(range.isValidIndices(5, 2, 1));
		Assert.assertFalse(range.isValidIndices(0, 2, 1));
		Assert.assertFalse(range.isValidIndices(6, 2, 1));
		
		Assert.assertTrue(range.isValidIndices(1, 2, 1));
		Assert.assertTrue(range.isValidIndices(1, 3, 1));
		Assert.assertFalse(range.isValidIndices(1, 1, 1));
		Assert.assertFalse(range.isValidIndices(1, 4, 1));
		
		Assert.assertTrue(range.isValidIndices(1, 2, 1));
		Assert.assertTrue(range.isValidIndices(1, 2, 8));
		Assert.assertFalse(range.isValidIndices(1, 2, 0));
		Assert.assertFalse(range.isValidIndices(1, 2, 9));		
	}
	
	/*
	 * TEST: constructor_sameIndexNoTzAssociation
	 * COMMENT: Verify that the constructor sets block range fields
	 *            properly when a single index is specified for each
	 *            of the bay, cell, and tier parameters. No transfer-zone 
	 *            association exists. 
	 */	
	@Test
	public void testConstructorSameIndex()
	{
		String blockName = "B1";
		int idx1 = 1;
		int idx2 = 2;
		int idx3 = 3;
		
		// The five-argument form builds a one-point range, first equal to last on each axis.
		BasicBlockRange range = new BasicBlockRange(blockName,idx1,idx2,idx3,null);
		
		Assert.assertEquals(idx1,range.getFirstBayIndex());
		Assert.assertEquals(idx1,range.getLastBayIndex());
		Assert.assertEquals(idx2,range.getFirstCellIndex());
		Assert.assertEquals(idx2,range.getLastCellIndex());
		Assert.assertEquals(idx3,range.getFirstTierIndex());
		Assert.assertEquals(idx3,range.getLastTierIndex());
		// A null association is stored as an absent optional rather than null.
		Assert.assertEquals(false,range.getTzAssociation().isPresent());
		Assert.assertEquals(blockName,range.getBlockName());		
	}
	
	/*
	 * TEST: constructor_illegalBayIndices
	 * COMMENT: Verify that the constructor throws an IAE when the first
	 *            bay index is greater than the last
	 */	
	@Test
	(expected = IllegalArgumentException.class)
	public void testConstructorIllegalBayIndex()
	{
		// Only first > last is rejected; first == last stays legal, as the single-index
		// constructor relies on it.
		new BasicBlockRange("B1",2,1,1,1,1,1,null);
	}
	
	/*
	 * TEST: constructor_illegalCellIndices
	 * COMMENT: Verify that the constructor throws an IAE when the first
	 *            cell index is greater than the last
	 */	
	@Test
	(expected = IllegalArgumentException.class)
	public void testConstructorIllegalCellIndex()
	{
		new BasicBlockRange("B1",1,1,2,1,1,1,null);
	}
	
	/*
	 * TEST: constructor_illegalTierIndices
	 * COMMENT: Verify that the constructor throws an IAE when the first
	 *            tier index is greater than the last
	 */	
	@Test
	(expected = IllegalArgumentException.class)
	public void testConstructorIllegalTierIndex()
	{
		new BasicBlockRange("B1",1,1,1,1,2,1,null);
	}

	/*
	 * TEST: contains
	 * COMMENT: Verify that the contains method checks the block name and
	 *      the bounds of the bay, cell and tier ranges. 
	 */	
	@Test
	public void testContains()
	{
		// Bays 1..2, cells 4..5, tiers 7..8; each block below steps one axis to first-1, first,
		// first+1 and first+2, so only first-1 and first+2 fall outside.
		BasicBlockRange range = new BasicBlockRange("B1",1,2,4,5,7,8,null);
		
		int idx1 = 1;
		int idx2 = 4;
		int idx3 = 7;
		
		// block name test
		BasicBlockRange inputRange = new BasicBlockRange("XX",idx1,idx2,idx3,null);
		Assert.assertFalse(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3,null);
		Assert.assertTrue(range.contains(inputRange));
		
		// bay index test
		inputRange = new BasicBlockRange("B1",idx1 - 1,idx2,idx3,null);
		Assert.assertFalse(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3,null);
		Assert.assertTrue(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1 + 1,idx2,idx3,null);
		Assert.assertTrue(range.contains(inputRange));

		inputRange = new BasicBlockRange("B1",idx1 + 2,idx2,idx3,null);
		Assert.assertFalse(range.contains(inputRange));
		
		// cell index test
		inputRange = new BasicBlockRange("B1",idx1,idx2 - 1,idx3,null);
		Assert.assertFalse(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3,null);
		Assert.assertTrue(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1,idx2 + 1,idx3,null);
		Assert.assertTrue(range.contains(inputRange));

		inputRange = new BasicBlockRange("B1",idx1,idx2 + 2,idx3,null);
		Assert.assertFalse(range.contains(inputRange));
		
		// tier index test
		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3 - 1,null);
		Assert.assertFalse(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3,null);
		Assert.assertTrue(range.contains(inputRange));
		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3 + 1,null);
		Assert.assertTrue(range.contains(inputRange));

		inputRange = new BasicBlockRange("B1",idx1,idx2,idx3 + 2,null);
		Assert.assertFalse(range.contains(inputRange));
	}
	
	/*
	 * TEST: isStowageBlock
	 * COMMENT: Verify that isStowageBlock returns true if and only if the 
	 *          tz association is not present. 
	 */	
	@Test
	public void testIsStowageBlock()
	{
		Assert.assertTrue(new BasicBlockRange("B1",1,2,3,null).isStowageBlock());
		Assert.assertFalse(new BasicBlockRange("B1",1,2,3,TZBlockAssociationEnum.ROWHIGH).isStowageBlock());
	}
	
	/*
	 * TEST: isTransferZone
	 * COMMENT: Verify that isTransferZone returns true if and only if the 
	 *          tz association is present. 
	 */	
	@Test
	public void testIsTransferZone()
	{
		Assert.assertFalse(new BasicBlockRange("B1",1,2,3,null).isTransferZone());
		Assert.assertTrue(new BasicBlockRange("B1",1,2,3,TZBlockAssociationEnum.ROWHIGH).isTransferZone());
		// NONE still counts as a transfer zone: the test is presence of any association, not its
		// value.
		Assert.assertTrue(new BasicBlockRange("B1",1,2,3,TZBlockAssociationEnum.NONE).isTransferZone());
	}
	
	/*
	 * TEST: createSubRange_sameIndex
	 * COMMENT: Verify that creating a subrange with the same index specified
	 *          twice for each of the bay, cell, and tier parameters works
	 *          as expected. Metadata should be the same whether as in the
	 *          original range or the new subrange, with the exception of the
	 *          first and last bay/cell/tier in each. 
	 */	
	@Test
	public void testSubRangeSameIndex()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,2,3,null);
		
		IBlockRange subrange = range.createSubRange(1,1,2,2,3,3);
		
		Assert.assertEquals(range.getBlockName(),subrange.getBlockName());
		Assert.assertEquals(range.getTzAssociation(),subrange.getTzAssociation());
		Assert.assertTrue(range.contains(subrange));
	}
	
	/*
	 * TEST: createSubRange_illegalArgument
	 * COMMENT: Verify that createSubRange throws an IAE when the indices passed in 
	 *         are out of bounds of the original range.
	 */	
	@Test
	(expected = IllegalArgumentException.class)
	public void testSubRangeIllegalArgument()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,2,4,5,7,8,null);
		// Zero lies below every lower bound (1, 4, 7), so every axis is out of range here.
		range.createSubRange(0,0,0,0,0,0);
	}
	
	/*
	 * TEST: createSubRange
	 * COMMENT: Basic test for createSubRange
	 */	
	@Test
	public void testCreateSubRange()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,2,4,5,7,8,null);
		// A subrange equal to the whole range is allowed; mutual containment means the bounds are
		// identical.
		IBlockRange subrange = range.createSubRange(1,2,4,5,7,8);
		
		Assert.assertTrue(range.contains(subrange));
		Assert.assertTrue(subrange.contains(range));
	}
	
	/*
	 * TEST: createIntersection__self
	 * COMMENT: Verify that calling createIntersectionMaybeNull with the same range generates a new range
	 */	
	@Test
	public void testSelfIntersection()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,2,4,5,7,8,null);
		IBlockRange intersect = range.createIntersectionMaybeNull(range);

		// Unlike span, intersection with itself must return a fresh object, so do not add a
		// shortcut that returns this.
		Assert.assertNotSame(range,intersect);

		Assert.assertTrue(range.contains(intersect));
		Assert.assertTrue(intersect.contains(range));
	}
	
	/*
	 * TEST: createIntersection
	 * COMMENT: Basic test for createIntersectionMaybeNull
	 */	
	@Test
	public void testCreateIntersection()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,3,4,6,7,9,null);

		// case one: the two ranges intersect, for a non-null, non-degenerate range
		IBlockRange inputRange = new BasicBlockRange("B1",1,4,7,null);
		IBlockRange temp = range.createIntersectionMaybeNull(inputRange);
		Assert.assertNotNull(temp);
	
		// case two: the two ranges do not intersect
		inputRange = new BasicBlockRange("XX",1,4,7,null);
		temp = range.createIntersectionMaybeNull(inputRange);
		Assert.assertNull(temp);
				
		// case three: the input range is larger than this range
		inputRange = new BasicBlockRange("B1",0,10,0,10,0,10,null);
		temp = range.createIntersectionMaybeNull(inputRange);
		// The literals are long, so assertEquals(long,long) widens the int getters; the result is
		// clamped to this range, e.g. bays 0..10 against 1..3 give 1..3.
		Assert.assertEquals(1L,temp.getFirstBayIndex());
		Assert.assertEquals(3L,temp.getLastBayIndex());
		Assert.assertEquals(4L,temp.getFirstCellIndex());
		Assert.assertEquals(6L,temp.getLastCellIndex());
		Assert.assertEquals(7L,temp.getFirstTierIndex());
		Assert.assertEquals(9L,temp.getLastTierIndex());
		
		// case four: the input range is smaller than this range
		inputRange = new BasicBlockRange("B1",2,5,8,null);
		temp = range.createIntersectionMaybeNull(inputRange);
		// A single-point input 2,5,8 inside 1..3, 4..6, 7..9 yields that same point as a
		// degenerate range.
		Assert.assertEquals(2L,temp.getFirstBayIndex());
		Assert.assertEquals(2L,temp.getLastBayIndex());
		Assert.assertEquals(5L,temp.getFirstCellIndex());
		Assert.assertEquals(5L,temp.getLastCellIndex());
		Assert.assertEquals(8L,temp.getFirstTierIndex());
		Assert.assertEquals(8L,temp.getLastTierIndex());		
	}	
	
	/*
	 * TEST: createIntersection_mismatchOnBay
	 * COMMENT: Unit test for the createIntersectionMaybeNull method, specifically the case where
	 *          a given argument shares a block name with this one, but their 
	 *          bay range doesn't overlap. Should return null.
	 */	
	@Test()
	public void testCreateIntersectionMismatchOnBay()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		// A strict mock: any getter called without an expectation fails, so this pins that the bay
		// check comes right after the name check and that a bay mismatch (4..4 against 1..3)
		// returns before any cell or tier getter is read.
		IBlockRange inputRange = EasyMock.createMock(IBlockRange.class);
		EasyMock.expect(inputRange.getBlockName()).andReturn("B1");
		EasyMock.expect(inputRange.getFirstBayIndex()).andReturn(4);
		EasyMock.expect(inputRange.getLastBayIndex()).andReturn(4);
		EasyMock.replay(inputRange);
		
		Assert.assertNull(range.createIntersectionMaybeNull(inputRange));
		EasyMock.verify(inputRange);
	}
	
	/*
	 * TEST: createIntersection_mismatchOnCell
	 * COMMENT: Unit test for the createIntersectionMaybeNull method, specifically the case where
	 *          a given argument shares a block name and bay range with this one,
	 *          but their cell range doesn't overlap. Should return null.
	 */	
	@Test()
	public void testCreateIntersectionMismatchOnCell()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		// The bays match (1..3), so the cell getters must be read next; cell 2..2 lies below 4..6
		// and the method must stop there without touching the tier getters.
		IBlockRange inputRange = EasyMock.createMock(IBlockRange.class);
		EasyMock.expect(inputRange.getBlockName()).andReturn("B1");
		EasyMock.expect(inputRange.getFirstBayIndex()).andReturn(1);
		EasyMock.expect(inputRange.getLastBayIndex()).andReturn(3);
		EasyMock.expect(inputRange.getFirstCellIndex()).andReturn(2);
		EasyMock.expect(inputRange.getLastCellIndex()).andReturn(2);
		EasyMock.replay(inputRange);
		
		Assert.assertNull(range.createIntersectionMaybeNull(inputRange));
		EasyMock.verify(inputRange);
	}

	/*
	 * TEST: createIntersection_mismatchOnTier
	 * COMMENT: Unit test for the createIntersectionMaybeNull method, specifically the case where
	 *          a given argument shares a block name, bay/cell range with this one,
	 *          but their tier range doesn't overlap. Should return null.
	 */	
	@Test()
	public void testCreateIntersectionMismatchOnTier()
	{
		BasicBlockRange range = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		// Bay 1..3 and cell 5..5 overlap, so all six getters are read in order; tier 10..10 lies
		// above 7..9 and gives null. Reordering the checks inside createIntersectionMaybeNull
		// breaks these three mock tests.
		IBlockRange inputRange = EasyMock.createMock(IBlockRange.class);
		EasyMock.expect(inputRange.getBlockName()).andReturn("B1");
		EasyMock.expect(inputRange.getFirstBayIndex()).andReturn(1);
		EasyMock.expect(inputRange.getLastBayIndex()).andReturn(3);
		EasyMock.expect(inputRange.getFirstCellIndex()).andReturn(5);
		EasyMock.expect(inputRange.getLastCellIndex()).andReturn(5);
		EasyMock.expect(inputRange.getFirstTierIndex()).andReturn(10);
		EasyMock.expect(inputRange.getLastTierIndex()).andReturn(10);
		EasyMock.replay(inputRange);
		
		Assert.assertNull(range.createIntersectionMaybeNull(inputRange));
		EasyMock.verify(inputRange);
	}
	
	/*
	 * TEST: testIsAbove
	 * COMMENT: Basic test for the "isAbove" predicate
	 */
	@Test()
	public void testIsAbove()
	{
		BasicBlockRange r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		BasicBlockRange r2 = new BasicBlockRange("B1",1,1,1,1,20,25,null);
		// isAbove needs the same block, the same bays and cells exactly, and a tier range that
		// does not start below the other; a range is never above itself.
		Assert.assertTrue(r2.isAbove(r1));
		Assert.assertFalse(r1.isAbove(r1));
		Assert.assertFalse(r2.isAbove(r2));

		r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		r2 = new BasicBlockRange("B1",2,2,1,1,20,25,null);
		Assert.assertFalse(r2.isAbove(r1));

		r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		r2 = new BasicBlockRange("B1",0,0,1,1,20,25,null);
		Assert.assertFalse(r2.isAbove(r1));

		r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		r2 = new BasicBlockRange("B1",1,1,2,2,20,25,null);
		Assert.assertFalse(r2.isAbove(r1));

		r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		r2 = new BasicBlockRange("B1",1,1,0,0,20,25,null);
		Assert.assertFalse(r2.isAbove(r1));

		r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		// Equal first tier with a higher last tier (7..10 over 7..9) counts as above.
		r2 = new BasicBlockRange("B1",1,1,1,1,7,10,null);
		Assert.assertTrue(r2.isAbove(r1));

		r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		// A lower first tier (6 against 7) is not above even though the last tier matches.
		r2 = new BasicBlockRange("B1",1,1,1,1,6,9,null);
		Assert.assertFalse(r2.isAbove(r1));
	}
	
	/*
	 * TEST: isAbove_checksBlockName
	 * COMMENT: Verify that the isAbove predicate checks the block name of ranges,
	 *          and returns false if it does not match.
	 */
	@Test()
	public void testIsAboveChecksBlockName()
	{
		BasicBlockRange r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		BasicBlockRange r2 = new BasicBlockRange("A1",1,1,1,1,20,25,null);
		Assert.assertFalse(r2.isAbove(r1));
	}

	/*
	 * TEST: isOverlap2D_checksBlockName
	 * COMMENT: Verify that the isOverlap2D predicate takes the block name 
	 *          into account when determining if two ranges overlap.
	 */
	@Test
	public void testIsOverlap2DChecksBlockName()
	{
		BasicBlockRange r1 = new BasicBlockRange("B1",1,1,1,1,7,9,null);
		BasicBlockRange r2 = new BasicBlockRange("A1",1,1,1,1,20,25,null);
		Assert.assertFalse(r2.isOverlap2D(r1));		
	}

	/*
	 * TEST: isOverlap2D
	 * COMMENT: Basic test for isOverlap2D
	 */
	@Test
	public void testIsOverlap2D()
	{
		// Tiers are 0..0 here to show that isOverlap2D ignores tiers, comparing only block, bay
		// and cell.
		BasicBlockRange r1 = new BasicBlockRange("B1",1,1,1,1,0,0,null);
		BasicBlockRange r2 = new BasicBlockRange("B1",1,1,1,1,0,0,null);
		Assert.assertTrue(r2.isOverlap2D(r1));
		Assert.assertTrue(r1.isOverlap2D(r2));
		Assert.assertTrue(r1.isOverlap2D(r1));
		
		r1 = new BasicBlockRange("B1",1,1,1,1,0,0,null);
		r2 = new BasicBlockRange("B1",2,2,1,1,0,0,null);
		Assert.assertFalse(r2.isOverlap2D(r1));		
		Assert.assertFalse(r1.isOverlap2D(r2));		

		r1 = new BasicBlockRange("B1",1,1,1,1,0,0,null);
		r2 = new BasicBlockRange("B1",1,1,2,2,0,0,null);
		Assert.assertFalse(r2.isOverlap2D(r1));
		Assert.assertFalse(r1.isOverlap2D(r2));		
	}
	
	/*
	 * TEST: isSameRange
	 * COMMENT: Basic tests for isSameRange
	 */
	@Test
	public void testIsSameRange()
	{
		BasicBlockRange r1 = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		BasicBlockRange r2 = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		// Identity, equal bounds and equal name give true; any differing bound or name gives
		// false.
		Assert.assertTrue(r1.isSameRange(r1));
		Assert.assertTrue(r1.isSameRange(r2));

		r1 = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		r2 = new BasicBlockRange("A1",1,3,4,6,7,9,null);
		Assert.assertFalse(r1.isSameRange(r2));

		r1 = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		r2 = new BasicBlockRange("B1",0,3,4,6,7,9,null);
		Assert.assertFalse(r1.isSameRange(r2));
	}
	
	/*
	 * TEST: singleTier
	 * COMMENT: Basic tests for the "isSingleTier" predicate
	 */
	@Test
	public void testSingleTier()
	{
		BasicBlockRange r1 = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		BasicBlockRange r2 = new BasicBlockRange("B1",1,3,4,6,7,7,null);
		Assert.assertFalse(r1.isSingleTier());
		Assert.assertTrue(r2.isSingleTier());
	}

	/*
	 * TEST: isSameBlock
	 * COMMENT: Basic tests for isSameBlock
	 */
	@Test
	public void testIsSameBlock()
	{
		BasicBlockRange r1 = new BasicBlockRange("B1",1,3,4,6,7,9,null);
		BasicBlockRange r2 = new BasicBlockRange("B1",1,3,4,6,7,7,null);
		BasicBlockRange r3 = new BasicBlockRange("A",1,3,4,6,7,7,null);
		Assert.assertTrue(r1.isSameBlock(r1));
		Assert.assertTrue(r1.isSameBlock(r2));
		
		Assert.assertFalse(r1.isSameBlock(r3));
		Assert.assertFalse(r3.isSameBlock(r1));
		// isSameBlock accepts null and returns false rather than throwing.
		Assert.assertFalse(r1.isSameBlock(null));	
	}

	/*
	 * TEST: testRows
	 * COMMENT: Sanity check for rows method
	 */
	@Test
	public void testRows()
	{
		final BasicBlockRange r = new BasicBlockRange("B1", 1, 5, 4, 6, 7, 9, null);
		// rows narrows only the bay axis and keeps cells, tiers and block from the source range.
		final IBlockRange rows = r.rows(2,3);
		Assert.assertEquals(2, rows.getFirstBayIndex());
		Assert.assertEquals(3, rows.getLastBayIndex());
		Assert.assertTrue(rows.isSameBlock(r));
		Assert.assertEquals(4, rows.getFirstCellIndex());
		Assert.assertEquals(6, rows.getLastCellIndex());
		Assert.assertEquals(7, rows.getFirstTierIndex());
		Assert.assertEquals(9, rows.getLastTierIndex());
	}

	/*
	 * TEST: testRowsOutOfBounds
	 * COMMENT: Sanity check for rows method when bounds invalid
	 */
	@Test(expected=IllegalArgumentException.class)
	public void testRowsOutOfBounds()
	{
		final BasicBlockRange r = new BasicBlockRange("B1", 1, 5, 4, 6, 7, 9, null);
		// Bay 6 lies past the last bay 5, so rows rejects it like createSubRange does.
		r.rows(6,6);
	}

	/*
	 * TEST: containsRow
	 * COMMENT: Sanity check
	 */
	public void testContainsRow()
	{
		final BasicBlockRange r = new BasicBlockRange("B1", 1, 3, 4, 6, 7, 9, null);
		Assert.assertFalse(r.containsRow(0));
		Assert.assertTrue(r.containsRow(1));
		Assert.assertTrue(r.containsRow(2));
		Assert.assertTrue(r.containsRow(3));
		Assert.assertFalse(r.containsRow(4));
	}
		 		

	/*
	 * TEST: testIsSideTz
	 * COMMENT: isSideTz should work correctly for all possible associations
	 */	
	@Test
	public void testIsSideTz()
	{
		// getEnumList returns raw Objects, hence the cast; the loop covers every association so a
		// new enum value is checked automatically.
		for(final Object o : TZBlockAssociationEnum.getEnumList())
		{
			final TZBlockAssociationEnum e = (TZBlockAssociationEnum) o;
			final BasicBlockRange r = new BasicBlockRange("B1", 1, 3, 4, 6, 7, 9,e);
			// Only the column-side associations COLLOW and COLHIGH are side transfer zones.
			final boolean expectedAnswer = (e == TZBlockAssociationEnum.COLLOW || e == TZBlockAssociationEnum.COLHIGH);
			Assert.assertEquals("incorrect answer for isSideTz", expectedAnswer, r.isSideTz());
		}
		final BasicBlockRange r = new BasicBlockRange("B1", 1, 3, 4, 6, 7, 9,null);
		Assert.assertFalse(r.isSideTz());
	}
	

	/*
	 * TEST: testIsEndTz
	 * COMMENT: isEndTz should work correctly for all possible associations
	 */	
	@Test
	public void testIsEndTz()
	{
		for(final Object o : TZBlockAssociationEnum.getEnumList())
		{
			final TZBlockAssociationEnum e = (TZBlockAssociationEnum) o;
			final BasicBlockRange r = new BasicBlockRange("B1", 1, 3, 4, 6, 7, 9,e);
			// Only ROWLOW and ROWHIGH are end transfer zones; NONE and null are neither side nor
			// end.
			final boolean expectedAnswer = (e == TZBlockAssociationEnum.ROWLOW || e == TZBlockAssociationEnum.ROWHIGH);
			Assert.assertEquals("incorrect answer for isEndTz", expectedAnswer, r.isEndTz());
		}
		final BasicBlockRange r = new BasicBlockRange("B1", 1, 3, 4, 6, 7, 9,null);
		Assert.assertFalse(r.isEndTz());
	}
	
	/*
	 * TEST: testBlockNameInterned
	 * COMMENT: Verify that the two instances of "B1" in here are the same object
	 */
	@Test
	public void testBlockNameInterned()
	{
		// new String forces two distinct String objects, so assertSame passes only if the
		// constructor interns or otherwise canonicalises the block name; isSameBlock may therefore
		// rely on reference identity.
		final BasicBlockRange r1 = new BasicBlockRange(new String("B1"), 1, 3, 4, 6, 7, 9,null);
		final BasicBlockRange r2 = new BasicBlockRange(new String("B1"), 2, 4, 5, 7, 8,10,null);
		Assert.assertSame(r1.getBlockName(), r2.getBlockName());
		Assert.assertTrue(r1.isSameBlock(r2));
	}

	/*
	 * TEST: testSpan
	 * COMMENT: Verify that span works correctly.
	 */
	@Test
	public void testSpan()
	{
		final List<BasicBlockRange> ranges = new ArrayList<BasicBlockRange>();

		// Single-point ranges at 9, 10 and 11 on each axis plus their span 9..11; every ordered
		// pair, including a range with itself, is spanned.
		ranges.add(new BasicBlockRange("A", 10, 10, 20, 20, 30, 30, null));
		ranges.add(new BasicBlockRange("A", 9, 9, 19, 19, 29, 29, null));
		ranges.add(new BasicBlockRange("A", 11, 11, 21, 21, 31, 31, null));
		ranges.add(new BasicBlockRange("A", 9, 11, 19, 21, 29, 31, null));

		for (BasicBlockRange r1 : ranges)
		{
			for (BasicBlockRange r2 : ranges)
			{
				final IBlockRange span = r1.span(r2);
				Assert.assertTrue(span.contains(r1));
				Assert.assertTrue(span.contains(r2));
				// The span is the per-axis min of first indices and max of last indices, e.g. 9..9
				// and 11..11 give 9..11.
				Assert.assertEquals(span.getFirstBayIndex(), Math.min(r1.getFirstBayIndex(), r2.getFirstBayIndex()));
				Assert.assertEquals(span.getLastBayIndex(), Math.max(r1.getLastBayIndex(), r2.getLastBayIndex()));
				Assert.assertEquals(span.getFirstCellIndex(), Math.min(r1.getFirstCellIndex(), r2.getFirstCellIndex()));
				Assert.assertEquals(span.getLastCellIndex(), Math.max(r1.getLastCellIndex(), r2.getLastCellIndex()));
				Assert.assertEquals(span.getFirstTierIndex(), Math.min(r1.getFirstTierIndex(), r2.getFirstTierIndex()));
				Assert.assertEquals(span.getLastTierIndex(), Math.max(r1.getLastTierIndex(), r2.getLastTierIndex()));
			}
		}
	}

	/*
	 * TEST: testSpanDifferentBlocks
	 * COMMENT: span is only undefined if the two ranges are in different blocks
	 */
	@Test(expected=IllegalArgumentException.class)
	public void testSpanDifferentBlocks()
	{
		final BasicBlockRange r1 = new BasicBlockRange("A", 10, 10, 20, 20, 30, 30, null);
		final BasicBlockRange r2 = new BasicBlockRange("B", 10, 10, 20, 20, 30, 30, null);
		// Spanning ranges in different blocks throws IllegalArgumentException even when every
		// index matches.
		r1.span(r2);
	}

	/*
	 * TEST: testSpanDoesNotCreateNewObject
	 * COMMENT: span should return 'this' if this is a superset of the other range
	 */
	@Test
	public void testSpanDoesNotCreateNewObject()
	{
		final BasicBlockRange r1 = new BasicBlockRange("A", 10, 10, 20, 20, 30, 30, null);
		// A span that adds nothing must hand back the receiver itself, not an equal copy; callers
		// may compare by identity.
		Assert.assertSame(r1, r1.span(r1));
	}




}
