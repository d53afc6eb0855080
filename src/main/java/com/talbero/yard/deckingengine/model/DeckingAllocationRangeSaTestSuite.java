/*
 * Checks the static range test on decking allocation ranges against a mocked range covering rows 5
 * to 15 and columns 1 to 10, using stack positions inside and outside those bounds and block names
 * that differ by a trailing space.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.yard.business.decking.StackInfo;

import junit.framework.Assert;

import org.easymock.EasyMock;
import org.junit.Test;

public class DeckingAllocationRangeSaTestSuite
{
  /**
   * Test for {@link DeckingAllocationRange#isSlotInRange}
   */
	@Test
	public void testIsSlotInRange()
	{
		// Row and column bounds are stubs, so they answer any number of reads.
		AllocationRange mockAr = EasyMock.createMock(AllocationRange.class);
		EasyMock.expect(mockAr.getArOrdFirstRow()).andStubReturn(5l);
		EasyMock.expect(mockAr.getArOrdLastRow()).andStubReturn(15l);
		EasyMock.expect(mockAr.getArOrdFirstColumn()).andStubReturn(1l);
		EasyMock.expect(mockAr.getArOrdLastColumn()).andStubReturn(10l);
		// The block name is M011 for the first four reads and M011 with a trailing space for every
		// later read.
		EasyMock.expect(mockAr.getArSelBlock()).andReturn("M011").times(4);
		EasyMock.expect(mockAr.getArSelBlock()).andReturn("M011 ").anyTimes();

		// Before replay the mock only records expectations, so it must come before the calls
		// below.
		EasyMock.replay(mockAr);

		StackInfo stackInfo1 = new StackInfo();
		stackInfo1.setRowIndex(1l);
		stackInfo1.setColumnIndex(5l);
		stackInfo1.setBlockName("M011");

		// Row 1 is below the first row 5, so the slot is expected outside the range.
		Assert.assertFalse(DeckingAllocationRange.isSlotInRange(mockAr, stackInfo1));

		StackInfo stackInfo2 = new StackInfo();
		stackInfo2.setRowIndex(11l);
		stackInfo2.setColumnIndex(5l);
		stackInfo2.setBlockName("M011");

		// Row 11 falls in 5..15 and column 5 in 1..10, so the slot is expected inside.
		Assert.assertTrue(DeckingAllocationRange.isSlotInRange(mockAr, stackInfo2));

		StackInfo stackInfo3 = new StackInfo();
		stackInfo3.setRowIndex(1l);
		stackInfo3.setColumnIndex(25l);
		stackInfo3.setBlockName("M011");

		Assert.assertFalse(DeckingAllocationRange.isSlotInRange(mockAr, stackInfo3));


		StackInfo stackInfo4 = new StackInfo();
		stackInfo4.setRowIndex(11l);
		stackInfo4.setColumnIndex(5l);
		stackInfo4.setBlockName("M011 "); // trailing space

		// The last two cases expect a match whether or not the stack's block name carries the
		// trailing space.
		Assert.assertTrue(DeckingAllocationRange.isSlotInRange(mockAr, stackInfo4));

		StackInfo stackInfo5 = new StackInfo();
		stackInfo5.setRowIndex(11l);
		stackInfo5.setColumnIndex(5l);
		stackInfo5.setBlockName("M011"); // no trailing space

		Assert.assertTrue(DeckingAllocationRange.isSlotInRange(mockAr, stackInfo5));


	}

}
