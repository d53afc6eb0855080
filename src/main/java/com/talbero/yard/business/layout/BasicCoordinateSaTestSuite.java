/*
 * Unit tests for BasicCoordinate that cover tier narrowing, the set-once bin gkey, distance,
 * equality and affine transforms. The tests sit in the same package, so they can call the
 * package-private setPosition. Each test builds fresh ranges, so no state is shared between them.
 */
package com.talbero.yard.business.layout;

import com.vividsolutions.jts.geom.util.AffineTransformation;

import org.junit.Test;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BasicCoordinateSaTestSuite {
	@Test
	public void testWithTierDoesNotCopy() throws Exception {
		// Because withTier(3) returns this, this four-index range must have its first and last
		// tier both equal to 3.
		final IBlockRange range = new BasicBlockRange("A", 1, 2, 3, null);
		final BasicCoordinate coordinate = new BasicCoordinate(range);
		assertSame(coordinate, coordinate.withTier(3));
	}

	@Test
	public void testWithTierCopy() throws Exception {
		final IBlockRange range = new BasicBlockRange("A", 1, 1, 2, 2, 1, 10, null);
		final BasicCoordinate c1 = new BasicCoordinate(range);
		// The gkey and position are set before copying to check that copyWithRange carries both
		// over.
		c1.setBinGkey(2L);
		c1.setPosition(1.5, 2.5);

		final BasicCoordinate c2 = c1.withTier(3);
		assertNotSame(c2, c1);
		assertEquals(3, c2.getFirstTierIndex());
		assertEquals(3, c2.getLastTierIndex());
		assertEquals(Long.valueOf(2), c2.getBinGkey());
		assertEquals(1.5, c2.getXCoord(), 0);
		assertEquals(2.5, c2.getYCoord(), 0);
	}

	@Test
	public void testWithTierOutOfRangeHigh() {
		final IBlockRange range = new BasicBlockRange("A", 1, 1, 2, 2, 1, 10, null);
		final BasicCoordinate c1 = new BasicCoordinate(range);
		// Tier 11 lies above tiers 1–10 and is clamped to 10, which gives a new single-tier
		// coordinate.
		final ICoordinate c2 = c1.withTier(11);
		assertNotSame(c1, c2);
		assertEquals(10, c2.getLastTierIndex());
		assertTrue(c2.isSingleTier());
	}

	@Test
	public void testWithTierOutOfRangeLow() {
		final IBlockRange range = new BasicBlockRange("A", 1, 1, 2, 2, 1, 10, null);
		final BasicCoordinate c1 = new BasicCoordinate(range);
		// Tier 0 is clamped up to the first tier, 1.
		final ICoordinate c2 = c1.withTier(0);
		assertNotSame(c1, c2);
		assertEquals(1, c2.getFirstTierIndex());
		assertTrue(c2.isSingleTier());
	}

	@Test
	public void testWithGroundTier() {
		final IBlockRange range = new BasicBlockRange("A", 1, 1, 2, 2, 3, 10, null);
		final BasicCoordinate c1 = new BasicCoordinate(range);
		// Tiers 3–10 narrow to the ground tier 3.
		final ICoordinate c2 = c1.withGroundTier();
		assertEquals(3, c2.getFirstTierIndex());
		assertTrue(c2.isSingleTier());
	}

	@Test(expected = IllegalStateException.class)
	public void testSetBinGkeyThrows() throws Exception {
		final IBlockRange range = new BasicBlockRange("A", 1, 2, 3, null);
		final BasicCoordinate coordinate = new BasicCoordinate(range);
		coordinate.setBinGkey(1L);
		coordinate.setBinGkey(2L);
	}

	@Test
	public void testDistanceTo() throws Exception {
		// A replayed mock with no expected calls fails on any use, and verify then confirms that
		// neither setPosition nor distanceTo touches the range.
		final IBlockRange range = createMock(IBlockRange.class);
		replay(range);
		final BasicCoordinate c1 = new BasicCoordinate(range);
		final BasicCoordinate c2 = new BasicCoordinate(range);
		c1.setPosition(0.5, 1.5);
		c2.setPosition(2.3, 2.5);

		// With dx = 1.8 and dy = 1.0 the distance is sqrt(4.24), about 2.059, and hypot gives the
		// same result whatever the signs of the differences.
		final double expected = Math.hypot(c1.getXCoord() - c2.getXCoord(), c1.getYCoord() - c2.getYCoord());
		final double actual = c1.distanceTo(c2);
		assertEquals(expected, actual, 1e-12);
		verify(range);
	}

	@Test
	public void testEquals() {
		final BasicCoordinate coord1 = new BasicCoordinate(new BasicBlockRange("A", 1, 1, 2, 2, 3, 10, null));
		final BasicCoordinate coord2 = new BasicCoordinate(new BasicBlockRange("A", 1, 1, 2, 2, 3, 10, null));
		final BasicCoordinate coord3 = new BasicCoordinate(new BasicBlockRange("A", 1, 2, 1, 5, 1, 10, null));

		assertEquals(coord1, coord2);
		assertNotEquals(coord2, coord3);
		assertEquals(coord1.hashCode(), coord2.hashCode());

		// Position and gkey take no part in equals or hashCode, so coord1 stays equal to coord2.
		coord1.setPosition(10, 20);
		coord1.setBinGkey(15L);
		assertEquals(coord1, coord2);
		assertEquals(coord1.hashCode(), coord2.hashCode());
	}

	@Test
	public void testTransform() {
		final BasicCoordinate c1 = new BasicCoordinate(new BasicBlockRange("A", 1, 1, 2, 2, 3, 10, null));
		final AffineTransformation transformation = AffineTransformation.translationInstance(1, 10);
		// Translating by (1, 10) moves the default origin (0, 0) to (1, 10) in the copy, while c1
		// stays at the origin.
		final ICoordinate c2 = c1.transform(transformation);
		assertNotSame(c1, c2);

		assertEquals(0.0, c1.getXCoord(), 0);
		assertEquals(0.0, c1.getYCoord(), 0);
		assertEquals(1.0, c2.getXCoord(), 0);
		assertEquals(10.0, c2.getYCoord(), 0);
	}
}
