/*
 * Tests the coordinate provider built for one yard block. Each test writes a small yard model
 * through the harness, gets the block's provider from the shared coordinate cache bean, and checks
 * lookups by gkey, by row and by row and column. It also checks the errors raised for null,
 * unknown, deleted, foreign or non-stack gkeys. Checks that compare provider results with stored
 * entities run inside session().openAndRun, while getCoordinateProviderForBlock builds each
 * provider in its own session and passes it through checkInvariants first. Tests that delete bins
 * invalidate the cache so that the next provider is rebuilt from the changed database.
 */
package com.talbero.yard.business.layout;

import com.google.common.collect.Sets;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BasicBinCoordinateProviderSaTestSuite extends BaseN4Test {
	private static final Logger LOGGER = Logger.getLogger(BasicBinCoordinateProviderSaTestSuite.class);

	@Override
	protected Collection<TestFixture> getFixtures() {
		return Collections.singleton(YardFixture.INSTANCE);
	}

	@Before
	public void adjustLogs() {
		// Debug level is set both for this suite's logger and for the whole layout package, so
		// provider diagnostics and the exception messages caught below are logged.
		_loggers.setLevel(LOGGER, Level.DEBUG);
		_loggers.setLevel("com.talbero.yard.business.layout", Level.DEBUG);
	}

	@Test
	public void testGetCoordinateOptionalFromBinGkey() {
		// The assertions below expect block A as a whole to span bays 1..5, cells 1..2 and tiers
		// 1..5.
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		session().openAndRun(() -> {
			StackBlock block = StackBlock.findStackBlock("A");

			// The block's own gkey resolves to the whole block range, so each first/last pair
			// equals the block bounds.
			Optional<ICoordinate> optional = provider.getCoordinate(block.getAbnGkey());
			ICoordinate c = optional.orElseThrow(AssertionError::new);
			Assert.assertTrue(provider.containsRange(c));
			Assert.assertEquals(1, c.getFirstBayIndex());
			Assert.assertEquals(5, c.getLastBayIndex());
			Assert.assertEquals(1, c.getFirstCellIndex());
			Assert.assertEquals(2, c.getLastCellIndex());
			Assert.assertEquals(1, c.getFirstTierIndex());
			Assert.assertEquals(5, c.getLastTierIndex());
			Assert.assertEquals(block.getAbnGkey(), c.getBinGkey());
		});

		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			// Row index 3 gives a yard section, whose coordinate is one bay wide (3..3) but keeps
			// all cells and tiers.
			YardSection yardSection = YardSection.findYardSectionFromBlockGkeyAndRowIndex(blockGkey, 3L);

			Optional<ICoordinate> optional = provider.getCoordinate(yardSection.getAbnGkey());
			ICoordinate c = optional.orElseThrow(AssertionError::new);
			Assert.assertTrue(provider.containsRange(c));
			Assert.assertEquals(3, c.getFirstBayIndex());
			Assert.assertEquals(3, c.getLastBayIndex());
			Assert.assertEquals(1, c.getFirstCellIndex());
			Assert.assertEquals(2, c.getLastCellIndex());
			Assert.assertEquals(1, c.getFirstTierIndex());
			Assert.assertEquals(5, c.getLastTierIndex());
			Assert.assertEquals(yardSection.getAbnGkey(), c.getBinGkey());
		});

		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			// Row 4, column 2 names a single stack: bay and cell collapse to 4 and 2 while the
			// tier range stays 1..5.
			YardStack stack = (YardStack) getEntity(YardStack.class,
			                                        YardStack.getStackGkeyByRowAndColumn(blockGkey, 4L, 2L));

			Optional<ICoordinate> optional = provider.getCoordinate(stack.getAbnGkey());
			ICoordinate c = optional.orElseThrow(AssertionError::new);
			Assert.assertTrue(provider.containsRange(c));
			Assert.assertEquals(4, c.getFirstBayIndex());
			Assert.assertEquals(4, c.getLastBayIndex());
			Assert.assertEquals(2, c.getFirstCellIndex());
			Assert.assertEquals(2, c.getLastCellIndex());
			Assert.assertEquals(1, c.getFirstTierIndex());
			Assert.assertEquals(5, c.getLastTierIndex());
			Assert.assertEquals(stack.getAbnGkey(), c.getBinGkey());
		});
	}

	@Test
	public void testGetCoordinateOptionalInvalidGkeys() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// An unknown or null gkey gives an empty Optional instead of an exception, unlike
		// getStackCoordinate in the tests below.
		Assert.assertFalse(provider.getCoordinate((Long) (-1L)).isPresent());
		Assert.assertFalse(provider.getCoordinate((Long) null).isPresent());
	}

	@Test
	public void testGetStackCoordinate() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			YardStack stack = (YardStack) getEntity(YardStack.class,
			                                        YardStack.getStackGkeyByRowAndColumn(blockGkey, 4L, 2L));

			// This is the same stack as the row 4 / column 2 case above, but getStackCoordinate
			// returns the coordinate directly rather than an Optional.
			ICoordinate c = provider.getStackCoordinate(stack.getAbnGkey());
			Assert.assertNotNull(c);
			Assert.assertTrue(provider.containsRange(c));
			Assert.assertEquals(4, c.getFirstBayIndex());
			Assert.assertEquals(4, c.getLastBayIndex());
			Assert.assertEquals(2, c.getFirstCellIndex());
			Assert.assertEquals(2, c.getLastCellIndex());
			Assert.assertEquals(1, c.getFirstTierIndex());
			Assert.assertEquals(5, c.getLastTierIndex());
		});
	}

	@Test(expected = IllegalArgumentException.class)
	public void testGetStackCoordinateFailsNullGkey() {
		// A default EasyMock mock replayed with no expectations fails on any call, so neither the
		// constructor nor the null-gkey check may touch the group. The expected
		// IllegalArgumentException must come from the argument check alone.
		IBlockGroup group = EasyMock.createMock(IBlockGroup.class);
		EasyMock.replay(group);

		BinCoordinateProvider provider = new BinCoordinateProvider(group);
		provider.getStackCoordinate(null);
	}

	@Test
	public void testGetStackCoordinateFailsInvalidGkey() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		session().openAndRun(() -> {

			try {
				// Long.MIN_VALUE is used as a gkey that no stored bin has; the message must say it
				// is absent from the database.
				provider.getStackCoordinate(Long.MIN_VALUE);
				Assert.fail("should have thrown exception");
			} catch (IllegalArgumentException e) {
				LOGGER.debug(e.getMessage());
				Assert.assertTrue(e.getMessage().contains("does not exist in database"));
			}
		});
	}

	@Test
	public void testGetStackCoordinateFailsObsoleteBin() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock().useUniqueBinCode();
		harness().writeModel(yardModel);
		// Row 1, column 1 of block A is deleted with its owned objects in a separate session
		// before any provider is built.
		final Long deletedStackGkey = yardModel.getStackGkey("A", 1, 1);

		session().openAndRun(() -> {
			AbstractBin.deleteBinAndOwnedObjects(deletedStackGkey, false);
		});

		// Invalidating the cache after the deletion makes the next provider load from the
		// database. Without it, a provider built earlier could still hold the deleted stack's
		// coordinate.
		IBinCoordinateCache cache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
		cache.invalidate();

		session().openAndRun(() -> {
			IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
			try {
				provider.getStackCoordinate(deletedStackGkey);
				Assert.fail("should have thrown exception");
			} catch (IllegalArgumentException e) {
				LOGGER.debug(e.getMessage());
				// The message must report the deleted bin as obsolete.
				Assert.assertTrue(e.getMessage().contains("obsolete (see ARGO-207989)"));
			}
		});
	}

	@Test
	public void testGetStackCoordinateWrongBlock() {
		YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
		harness().writeModel(yardModel);

		session().openAndRun(() -> {

			// The provider is for block A1 but the stack gkey comes from A2, so the lookup must
			// reject it as belonging to a different block.
			IBinCoordinateProvider provider = getCoordinateProviderForBlock("A1");
			final Long stackGkey = yardModel.getStackGkey("A2", 1, 1);
			try {
				provider.getStackCoordinate(stackGkey);
				Assert.fail("should have thrown exception");
			} catch (IllegalArgumentException e) {
				LOGGER.debug(e);
				Assert.assertTrue(e.getMessage().contains("belongs to different block"));
			}
		});
	}

	@Test
	public void testGetStackCoordinateMissingBinAncestors() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock().useUniqueBinCode();
		harness().writeModel(yardModel);
		final Long deletedStackGkey = yardModel.getStackGkey("A", 1, 1);

		session().openAndRun(() -> {
			// Only the stack's ancestor rows are removed and the stack itself remains, so the
			// failure must name the missing ancestors rather than an obsolete bin.
			BinAncestor.batchDeleteAncestorsForBins(Collections.singletonList(deletedStackGkey));
		});

		IBinCoordinateCache cache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
		cache.invalidate();

		session().openAndRun(() -> {
			IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
			try {
				provider.getStackCoordinate(deletedStackGkey);
				Assert.fail("should have thrown exception");
			} catch (IllegalArgumentException e) {
				LOGGER.debug(e.getMessage());
				Assert.assertTrue(e.getMessage().contains("missing bin ancestors"));
			}
		});
	}


	@Test(expected = IllegalArgumentException.class)
	public void testGetStackCoordinateFailsNonStackGkey() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// Row 1 resolves to a section gkey, which is a real bin but not a stack, so
		// getStackCoordinate must reject it.
		Long sectionGkey = provider.row("A", 1).getBinGkey();
		Assert.assertNotNull(sectionGkey);
		provider.getStackCoordinate(sectionGkey);
	}

	@Test
	public void testContainsYardStack() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			// The block gkey is a bin of this provider but not a stack: containsYardStack is false
			// for it, while containsBin in testContainsBin is true for the same gkey.
			Assert.assertFalse(provider.containsYardStack(blockGkey));
			YardStack stack = (YardStack) getEntity(YardStack.class,
			                                        YardStack.getStackGkeyByRowAndColumn(blockGkey, 1L, 2L));
			Assert.assertTrue(provider.containsYardStack(stack.getAbnGkey()));
			// Unknown and null gkeys return false rather than throwing.
			Assert.assertFalse(provider.containsYardStack(-1L));
			Assert.assertFalse(provider.containsYardStack((Long) null));
		});
	}

	@Test
	public void testFindBlockContaining() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		session().openAndRun(() -> {
			IBlock block = provider.findBlockByName("A");
			final Long stackGkey = (Long) YardStack.getStackGkeyByRowAndColumn(block.getBlockGkey(),
			                                                                   3L,
			                                                                   2L);

			// assertSame requires the provider to return its own block instance, not an equal
			// copy; null and unknown gkeys give null.
			Assert.assertSame(block, provider.findBlockContaining(stackGkey));
			Assert.assertNull(provider.findBlockContaining((Long) null));
			Assert.assertNull(provider.findBlockContaining(-1L));
		});
	}

	@Test
	public void testContainsBin() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			// containsBin accepts any bin of the block, including the block's own gkey.
			Assert.assertTrue(provider.containsBin(blockGkey));
			YardStack stack = (YardStack) getEntity(YardStack.class,
			                                        YardStack.getStackGkeyByRowAndColumn(blockGkey, 2L, 1L));
			Assert.assertTrue(provider.containsBin(stack.getAbnGkey()));
			Assert.assertFalse(provider.containsBin(-1L));
		});
	}

	@Test
	public void testCoordinateHasBinGkey() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// coordinate(block, bay, cell, tier) names one slot, bay 2, cell 1, tier 3, so every
		// first/last pair collapses to a single index.
		ICoordinate coordinate = provider.coordinate("A", 2, 1, 3);
		Assert.assertNotNull(coordinate.getBinGkey());
		// Non-zero X and Y show that the slot received a computed position.
		Assert.assertFalse(coordinate.getXCoord() == 0.0);
		Assert.assertFalse(coordinate.getYCoord() == 0.0);
		Assert.assertEquals(2, coordinate.getFirstBayIndex());
		Assert.assertEquals(2, coordinate.getLastBayIndex());
		Assert.assertEquals(1, coordinate.getFirstCellIndex());
		Assert.assertEquals(1, coordinate.getLastCellIndex());
		Assert.assertEquals(3, coordinate.getFirstTierIndex());
		Assert.assertEquals(3, coordinate.getLastTierIndex());
	}

	@Test
	public void testRowCoord() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			YardSection yardSection = YardSection.findYardSectionFromBlockGkeyAndRowIndex(blockGkey, 3L);

			// row("A", 3) must resolve to the same section that the database query above found.
			ICoordinate c = provider.row("A", 3);
			Assert.assertEquals(yardSection.getAbnGkey(), c.getBinGkey());
			Assert.assertEquals(3, c.getFirstBayIndex());
			Assert.assertEquals(3, c.getLastBayIndex());
			Assert.assertEquals(1, c.getFirstCellIndex());
			Assert.assertEquals(2, c.getLastCellIndex());
			Assert.assertEquals(1, c.getFirstTierIndex());
			Assert.assertEquals(5, c.getLastTierIndex());
		});
	}

	@Test(expected = IllegalArgumentException.class)
	public void testRowCoordThrows() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// Row 15 lies outside block A's bays 1..5, so row() throws.
		provider.row("A", 15);
	}

	@Test
	public void testStackCoord() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			YardStack stack = (YardStack) getEntity(YardStack.class,
			                                        YardStack.getStackGkeyByRowAndColumn(blockGkey, 4L, 2L));

			// stack("A", 4, 2) must carry the gkey of the stack entity found by row and column
			// above.
			ICoordinate c = provider.stack("A", 4, 2);
			Assert.assertEquals(stack.getAbnGkey(), c.getBinGkey());
			Assert.assertEquals(4, c.getFirstBayIndex());
			Assert.assertEquals(4, c.getLastBayIndex());
			Assert.assertEquals(2, c.getFirstCellIndex());
			Assert.assertEquals(2, c.getLastCellIndex());
			Assert.assertEquals(1, c.getFirstTierIndex());
			Assert.assertEquals(5, c.getLastTierIndex());
			Assert.assertEquals(stack.getAbnGkey(), c.getBinGkey());
		});
	}

	@Test(expected = IllegalArgumentException.class)
	public void testStackCoordThrows() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// Cell 3 lies outside block A's cells 1..2, so stack() throws.
		provider.stack("A", 3, 3);
	}

	@Test
	public void testGetStackGkey() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		session().openAndRun(() -> {
			final Long blockGkey = provider.findBlockByName("A").getBlockGkey();
			YardStack stackEntity = (YardStack) getEntity(YardStack.class,
			                                              YardStack.getStackGkeyByRowAndColumn(blockGkey, 3L, 2L));

			// The gkey from the provider's row/column lookup must match the entity loaded from the
			// database for row 3, column 2.
			final Long stackGkey = provider.getStackGkey("A", 3, 2);
			Assert.assertEquals("unexpected stack gkey", stackEntity.getAbnGkey(), stackGkey);
		});
	}

	@Test(expected = IllegalArgumentException.class)
	public void testGetStackGkeyThrows() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// Bay 12 lies outside the block, so getStackGkey throws rather than returning null.
		provider.getStackGkey("A", 12, 2);
	}

	@Test
	public void testFindStackGkeysForRange() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		BinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// A range covering one stack must match exactly that stack's own gkey.
		ICoordinate coord = provider.stack("A", 1, 1);
		Collection<Long> gkeys = provider.findStackGkeysForRange(coord);
		Assert.assertEquals(1, gkeys.size());
		Assert.assertTrue(gkeys.contains(coord.getBinGkey()));
		// bay rows
		ICoordinate rowCoord = provider.row("A", 2);
		// Copying into a HashSet counts distinct gkeys. Row 2 spans cells 1..2, which gives 2
		// stacks.
		Collection<Long> gkeys1 = Sets.newHashSet(provider.findStackGkeysForRange(rowCoord));
		Assert.assertEquals(2, gkeys1.size());
		// Each returned gkey's stack coordinate must lie inside the requested row.
		for (Long stackGkey : gkeys1) Assert.assertTrue(rowCoord.contains(provider.getStackCoordinate(stackGkey)));
		// bay subsets
		IBlockRange range = provider.rows("A", 2, 3);
		Set<Long> gkeys2 = Sets.newHashSet(provider.findStackGkeysForRange(range));
		Assert.assertEquals(4, gkeys2.size());
		for (Long stackGkey : gkeys2) Assert.assertTrue(range.contains(provider.getStackCoordinate(stackGkey)));
	}

	@Test
	public void testGetAllStacks() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		Assert.assertEquals(15, provider.getAllStacks().size());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void testGetAllStacksUnmodifiable() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// Any coordinate will do here; adding it to the returned collection must throw because
		// that collection is unmodifiable.
		ICoordinate c = provider.block("A");
		provider.getAllStacks().add(c);
	}

	@Test
	public void testGetAllSections() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		Assert.assertEquals(10, provider.getAllSections().size());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void testGetAllSectionsUnmodifiable() {
		YardModel model = YardModelFactory.smallTranstainerBlock();
		harness().writeModel(model);
		IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");
		// Clearing the returned sections must throw, because clear() would otherwise empty the
		// provider's view.
		provider.getAllSections().clear();
	}

	/**
	 * Builds the block's provider from the shared cache bean inside its own session and returns it
	 * only after checkInvariants passes. The return value is the concrete BinCoordinateProvider
	 * that checkInvariants casts to.
	 */
	BinCoordinateProvider getCoordinateProviderForBlock(String inBlockName) {
		IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
		return session().openAndGet(() -> {
			StackBlock stackBlock = StackBlock.findStackBlock(inBlockName);
			IBinCoordinateProvider provider = coordinateCache.getCoordinatesForBlock(stackBlock);
			return checkInvariants(provider);
		});
	}

	/**
	 * Confirm that the internal maps of {@link BinCoordinateProvider} are consistent. There are 2: one
	 * used to index bin gkeys, and one to index ICoordinate objects. Both should be the same size and contain
	 * references to <i>identical</i> ICoordinate objects, each of which has a bin gkey.
	 *
	 * @param inProvider the provider to check
	 */
	public static BinCoordinateProvider checkInvariants(IBinCoordinateProvider inProvider) {
		Assert.assertTrue("requires a BinCoordinateProvider", inProvider instanceof BinCoordinateProvider);
		BinCoordinateProvider p = (BinCoordinateProvider) inProvider;
		// Equal map sizes come first; expectedSize is then the number of distinct references that
		// each identity check below must reach.
		Assert.assertEquals("maps should be same size", p._binToCoordinate.size(), p._gkeyToCoordinate.size());
		int expectedSize = p._binToCoordinate.size();

		// check for duplicates (should *not* be present)
		Set<ICoordinate> refs = Sets.newIdentityHashSet();
		// An identity set counts distinct object references, so map entries sharing one coordinate
		// object shrink it. For example, three entries holding objects A, A, B give size 2, not 3.
		refs.addAll(p._gkeyToCoordinate.values());
		Assert.assertEquals("gkeyToCoordinate has duplicate values", expectedSize, refs.size());

		Set<ICoordinate> refs1 = Sets.newIdentityHashSet();
		refs1.addAll(p._gkeyToCoordinate.values());
		Assert.assertEquals("gkeyToCoordinate has duplicate values", expectedSize, refs1.size());

		// check for identity
		Set<ICoordinate> refs2 = Sets.newIdentityHashSet();
		// Putting both maps' values into one identity set keeps the size at expectedSize only if
		// both maps hold the very same objects. With 3 entries each, one value-equal copy in one
		// map raises the union to 4.
		refs2.addAll(p._gkeyToCoordinate.values());
		refs2.addAll(p._binToCoordinate.values());
		Assert.assertEquals("maps have different references", expectedSize, refs2.size());

		// Every coordinate must carry a bin gkey; after the identity check this also covers the
		// other map's values.
		p._gkeyToCoordinate.values().stream().map(ICoordinate::getBinGkey).forEach(Assert::assertNotNull);
		return p;
	}
}
