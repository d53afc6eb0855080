/*
 * Checks the bay and cell ranges that a bin coordinate provider reports for stacks in small
 * transtainer and straddle blocks, in both descending and ascending layouts, for equipment of
 * nominal length 20, 40 and 45. Each test writes a yard model and a config for the
 * partial-overhang-45 flag through the harness, then gets a provider for block A from
 * getCoordinateProviderForBlock. It compares getStackCoordinateWithOverhang and
 * getStackOverhangData results with expected bounds through assertRange, and resolves the reported
 * intruder keys back to coordinates with getStackCoordinate. In transtainer blocks the overhang
 * moves along bays within one row, and in straddle blocks it moves along cells within one bay.
 */
package com.talbero.yard.business.layout;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.framework.business.Roastery;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/*
 * Tests bin coordinates with overhang for transtainer and straddle blocks, both descending and ascending.
 */
public class BasicBinCoordinateProviderOverhangSaTestSuite extends BaseN4Test {


	// Collections.singleton() is immutable
	protected Collection<TestFixture> getFixtures() {
		// Only the yard fixture is returned, so each test here runs against that one fixture.
		return Collections.singleton((TestFixture) YardFixture.INSTANCE);
	}


	/**
	 * In a descending transtainer block a 20 length covers only its own bay, so every overhang
	 * range below equals the origin stack. Only the intruder lists change with the partial flag,
	 * which is why the session block reads the flag and branches on it.
	 */
	@Test
	public void test_Transtainer_Descending_Length20() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM20;
		final YardModel model = YardModelFactory.smallTranstainerBlock();
		// The flag's value is not fixed here, so the session block below reads it back and asserts
		// both outcomes; the plain coordinate checks before it don't depend on the flag.
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		// The models must be stored before the provider is requested, because
		// getCoordinateProviderForBlock looks block A up by name.
		harness().writeModels(model, configModel);

		// The provider comes out of its own session, and the plain coordinate lookups that follow
		// call it with no session open in this test.
		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			// Bay 4, row 2 with a 20 length gives 4..4 on bays and 2..2 on cells; the bin gkey of
			// the result must be the origin stack's key, not a neighbour's.
			final Long stackGkey = provider.getStackGkey("A", 4, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			assertRange(coord, 4, 4, 2, 2);
		}

		{
			// Bay 5, row 1 also stays a single bay, 5..5.
			final Long stackGkey = provider.getStackGkey("A", 5, 1);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertRange(coord, 5, 5, 1, 1);
		}

		{
			// Bay 1, row 2 gives 1..1 as well, since a 20 length never extends.
			final Long stackGkey = provider.getStackGkey("A", 1, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertRange(coord, 1, 1, 2, 2);
		}


		// The flag read and every getStackOverhangData call in this test run inside one session.
		session().openAndRun(() -> {

			// Reads the flag that the config model stored, from the current thread's user context,
			// so the expected intruder counts can follow whichever value it has.
			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 2);
				// getStackOverhangData takes the flag as an argument, so passing the value read
				// back keeps the query in line with the stored config.
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 2, 2);
				// Bay 4 has exactly one intruder, which the next lines resolve to bay 5 in the
				// same row: in this descending block overhang reaches toward lower bays, so a
				// higher neighbour is the stack whose load can cover bay 4.
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertEquals(1, intruderStackGKeys.size());

				// The size assertion just above requires one element, so next() has a value to
				// return.
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 5, 5, 2, 2);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 5, 5, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5 reports no intruders, as no higher bay is asserted to reach it in this
				// block.
				assertTrue(intruderStackGKeys.isEmpty());
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 1 always has at least one intruder, so the branch below can call next()
				// without its own size check.
				assertFalse(intruderStackGKeys.isEmpty());
				// With the flag on, bays 2 and 3 both count: bay 3's partial 45 range is 1..3 (see
				// the allow-partial test). With it off, only bay 2 counts, whose 40 range is 1..2.
				if (allowPartialOverhang45) {
					assertEquals(2, intruderStackGKeys.size());
					// The two intruders are checked in iteration order, so these asserts require
					// the collection to yield bay 2 before bay 3.
					Iterator<Long> it = intruderStackGKeys.iterator();
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
					final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
					assertRange(intruderCoord1, 2, 2, 2, 2);
					assertRange(intruderCoord2, 3, 3, 2, 2);

				} else {
					// The assertFalse on isEmpty above guarantees an element here even though the
					// size check comes after this line.
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
					assertEquals(1, intruderStackGKeys.size());
					assertRange(intruderCoord1, 2, 2, 2, 2);
				}
			}
		});
	}

	/**
	 * A 40 length in a descending transtainer block spans its own bay and the one below, except at
	 * bay 1, where the range stays at the origin. The intruder sets asserted here are the same as
	 * in the 20 length test, so the requested length changes the origin's range but not who
	 * intrudes on it.
	 */
	@Test
	public void test_Transtainer_Descending_Length40() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM40;
		final YardModel model = YardModelFactory.smallTranstainerBlock();
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		// Same provider setup as the 20 length test: block A, obtained once and reused for every
		// lookup.
		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			final Long stackGkey = provider.getStackGkey("A", 4, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			// Bay 4 with 40 gives 3..4, one bay toward the low end, while the result's bin gkey is
			// still the origin's.
			assertRange(coord, 3, 4, 2, 2);
		}

		{
			final Long stackGkey = provider.getStackGkey("A", 5, 1);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Bay 5, row 1 gives 4..5 by the same one-bay-down rule.
			assertRange(coord, 4, 5, 1, 1);
		}

		{
			final Long stackGkey = provider.getStackGkey("A", 1, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// At bay 1 the range does not extend below index 1, giving 1..1 rather than a two-bay
			// span.
			assertRange(coord, 1, 1, 2, 2);
		}


		session().openAndRun(() -> {

			// As in the 20 length test, the flag value is whatever the config model stored, read
			// back from the thread's user context.
			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				// The overhang range from getStackOverhangData must agree with
				// getStackCoordinateWithOverhang for the same stack, 3..4 here.
				assertRange(overhangCoord, 3, 4, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertEquals(1, intruderStackGKeys.size());

				{
					// The low and high coordinates are the single-bay ends of the range 3..4. In a
					// descending block the low end, bay 3, is the overhang bay and the high end,
					// bay 4, is the origin.
					final ICoordinate lowCoordinate = overhangData.getLowCoordinate();
					assertRange(lowCoordinate, 3, 3, 2, 2);
				}
				{
					final ICoordinate highCoordinate = overhangData.getHighCoordinate();
					assertRange(highCoordinate, 4, 4, 2, 2);
				}

				// Bay 5 intrudes on bay 4, as its own 40 range 4..5 covers bay 4.
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 5, 5, 2, 2);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				// Bay 5 gives 4..5 with no intruders, the same as its 20 length result apart from
				// the wider range.
				assertRange(overhangCoord, 4, 5, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertTrue(intruderStackGKeys.isEmpty());
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 1 gets the same intruders as in the 20 length test: bays 2 and 3 with the
				// flag on, bay 2 alone with it off.
				assertFalse(intruderStackGKeys.isEmpty());
				if (allowPartialOverhang45) {
					assertEquals(2, intruderStackGKeys.size());
					Iterator<Long> it = intruderStackGKeys.iterator();
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
					final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
					assertRange(intruderCoord1, 2, 2, 2, 2);
					assertRange(intruderCoord2, 3, 3, 2, 2);

				} else {
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
					assertEquals(1, intruderStackGKeys.size());
					assertRange(intruderCoord1, 2, 2, 2, 2);
				}
			}
		});
	}

	/**
	 * With the partial flag fixed off, a 45 length in the descending transtainer block gives the
	 * same results as a 40: two bays toward the low end, bay 1 unextended, and one intruder from
	 * the bay above where one exists.
	 */
	@Test
	public void test_Transtainer_Descending_Length45() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// withConfig pins the flag to false, unlike withRandom in the 20 and 40 tests, so the
		// expected ranges can be written without branching.
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.FALSE);
		harness().writeModels(configModel, yardModel);


		// The provider is fetched after the models are stored, so block A and the pinned flag are
		// both in place.
		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		// descending tally
		session().openAndRun(() -> {

			{
				// Stacks are named either through stack(...).getBinGkey() or through
				// getStackGkey(...); each site still checks that the result's bin gkey equals the
				// key it passed in.
				final Long stackGkey = provider.stack("A", 4, 1).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 3, 4, 1, 1);// don't allow partial
			}
			{
				// Bay 5, row 1 gives 4..5, two bays and no more, because the partial flag is off.
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 4, 5, 1, 1); // don't allow partial
			}
			{
				// Bay 1, row 2 stays 1..1 with nothing below it.
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 1, 1, 2, 2);
			}
		});

		// The overhang queries use a second session, separate from the plain coordinate checks
		// above.
		session().openAndRun(() -> {

			// A literal that matches the config written above is passed here, rather than reading
			// the flag back from the context.
			boolean allowPartialOverhang45 = false;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 4, 1, 1); // don't allow partial

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5 is the single intruder on bay 4 in row 1, just as in row 2 of the 20 and
				// 40 tests.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 5, 5, 1, 1); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 5, 1, 1);// don't allow partial
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5 still has no intruders, whatever the length.
				assertTrue(intruderStackGKeys.isEmpty()); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// With the flag off, only bay 2 intrudes on bay 1; in the allow-partial test bay 3
				// joins it.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord1 = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord1, 2, 2, 2, 2);
			}
		});
	}

	/**
	 * With the partial flag on, a 45 length in the descending transtainer block covers three bays:
	 * the origin and two below it, cut off at bay 1. Intruders then include stacks up to two bays
	 * above the origin.
	 */
	@Test
	public void test_Transtainer_Descending_Length45_AllowPartial() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		// Pins the flag to true, so every expected value below assumes partial overhang is
		// allowed.
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		harness().writeModels(configModel, yardModel); // this changes the config to allow overhang


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");


		// descending tally

		session().openAndRun(() -> {

			{
				// Bay 4, row 1 checks the three-bay span against the two-bay 3..4 that the
				// not-partial test asserts for this stack.
				final Long stackGkey = provider.stack("A", 4, 1).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				// The range is 2..4, one bay further down than with the flag off.
				assertRange(coord, 2, 4, 1, 1);
			}
			{
				final Long stackGkey = provider.stack("A", 3, 2).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				// Bay 3, row 2 gives 1..3, which reaches exactly down to index 1.
				assertRange(coord, 1, 3, 2, 2);
			}
			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				// Bay 5 gives 3..5.
				assertRange(coord, 3, 5, 1, 1);
			}
			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				// Bay 1 stays 1..1, because nothing lies below it to extend into.
				assertRange(coord, 1, 1, 2, 2);
			}
		});

		session().openAndRun(() -> {

			// The literal matches the pinned config, so the queries use the same rule as the plain
			// coordinate checks above.
			boolean allowPartialOverhang45 = true;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 4, 1, 1);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 4 in row 1 still reports only bay 5 as an intruder.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 5, 5, 1, 1);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 3, 2, 2);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 3, row 2 has two intruders: bay 4 covers it with its partial range 2..4 and
				// bay 5 with 3..5. The asserts below need them in that order.
				assertEquals(2, intruderStackGKeys.size());

				final Iterator<Long> it = intruderStackGKeys.iterator();
				final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
				final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
				assertRange(intruderCoord1, 4, 4, 2, 2);
				assertRange(intruderCoord2, 5, 5, 2, 2);

			}


			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 5, 1, 1);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5 reports no intruders with the flag on as well.
				assertTrue(intruderStackGKeys.isEmpty());
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 1 has bays 2 and 3 as intruders, since bay 3's partial range is 1..3.
				assertEquals(2, intruderStackGKeys.size());

				final Iterator<Long> it = intruderStackGKeys.iterator();
				final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
				final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
				assertRange(intruderCoord1, 2, 2, 2, 2);
				assertRange(intruderCoord2, 3, 3, 2, 2);
			}
		});
	}


	/**
	 * In the ascending transtainer block the direction flips: ranges extend toward higher bays, so
	 * intruders come from lower bays and bay 1 has none. A 20 length still covers only the origin
	 * bay.
	 */
	@Test
	public void test_Transtainer_Ascending_Length20() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM20;
		// Uses the ascending variant of the small transtainer block; the layout of the test
		// otherwise mirrors the descending one.
		final YardModel model = YardModelFactory.smallTranstainerBlockAscending();
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			// Only one plain coordinate is checked before the session here; the other stacks are
			// covered by the overhang queries.
			final Long stackGkey = provider.getStackGkey("A", 4, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			// always given the origin coordinate
			assertRange(coord, 4, 4, 2, 2);
		}

		session().openAndRun(() -> {

			// The flag is not pinned, so the intruder expectations branch on the value read back.
			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
			{
				final Long stackGkey = provider.getStackGkey("A", 4, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertFalse(intruderStackGKeys.isEmpty());
				// Bay 4, row 2: with the flag on, bays 2 and 3 intrude, since bay 2's partial 45
				// range would be 2..4 (as the allow-partial test asserts for row 2). With it off,
				// only bay 3 does.
				if (allowPartialOverhang45) {
					assertEquals(2, intruderStackGKeys.size());
					// Order matters: the lower bay must come first from the iterator.
					Iterator<Long> it = intruderStackGKeys.iterator();
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
					final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
					assertRange(intruderCoord1, 2, 2, 2, 2);
					assertRange(intruderCoord2, 3, 3, 2, 2);

				} else {
					final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
					assertEquals(1, intruderStackGKeys.size());
					assertRange(intruderCoord, 3, 3, 2, 2);
				}
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 5, 5, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5, row 1 is the top of the asserted ranges and receives intruders instead of
				// giving none.
				assertFalse(intruderStackGKeys.isEmpty());

				// With the flag on, bays 3 and 4 intrude on bay 5; with it off, only bay 4, whose
				// 40 range is 4..5.
				if (allowPartialOverhang45) {
					assertEquals(2, intruderStackGKeys.size());
					Iterator<Long> it = intruderStackGKeys.iterator();
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
					final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
					assertRange(intruderCoord1, 3, 3, 1, 1);
					assertRange(intruderCoord2, 4, 4, 1, 1);

				} else {
					final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
					assertEquals(1, intruderStackGKeys.size());
					assertRange(intruderCoord, 4, 4, 1, 1);
				}
			}


			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 1 has no lower neighbour, so nothing can reach it in the ascending layout.
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}


	/**
	 * A 40 length in the ascending transtainer block spans the origin and the bay above, stopping
	 * at bay 5. The intruder sets are the same as in the 20 length ascending test.
	 */
	@Test
	public void test_Transtainer_Ascending_Length40() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM40;
		final YardModel model = YardModelFactory.smallTranstainerBlockAscending();
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			// Bay 4, row 2 with 40 extends upward to 4..5.
			final Long stackGkey = provider.getStackGkey("A", 4, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			// NOTE always given the origin coordinate
			assertRange(coord, 4, 5, 2, 2);
		}
		{
			final Long stackGkey = provider.getStackGkey("A", 5, 1);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Bay 5 does not extend above index 5, so the range stays 5..5.
			assertRange(coord, 5, 5, 1, 1);
		}

		{
			final Long stackGkey = provider.getStackGkey("A", 1, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Bay 1, row 2 gives 1..2.
			assertRange(coord, 1, 2, 2, 2);
		}

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
			{
				final Long stackGkey = provider.getStackGkey("A", 4, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 5, 2, 2);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertFalse(intruderStackGKeys.isEmpty());
				{
					// Here the low end is the origin, bay 4, and the high end the overhang bay,
					// bay 5: the reverse of the descending case, where the low end was the
					// overhang.
					final ICoordinate lowCoordinate = overhangData.getLowCoordinate();
					assertRange(lowCoordinate, 4, 4, 2, 2);
				}
				{
					final ICoordinate highCoordinate = overhangData.getHighCoordinate();
					assertRange(highCoordinate, 5, 5, 2, 2);
				}

				// Intruders on bay 4 come from below: bays 2 and 3 with the flag on, bay 3 only
				// with it off.
				if (allowPartialOverhang45) {
					assertEquals(2, intruderStackGKeys.size());
					Iterator<Long> it = intruderStackGKeys.iterator();
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
					final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
					assertRange(intruderCoord1, 2, 2, 2, 2);
					assertRange(intruderCoord2, 3, 3, 2, 2);

				} else {
					final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
					assertEquals(1, intruderStackGKeys.size());
					assertRange(intruderCoord, 3, 3, 2, 2);
				}
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 5, 5, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertFalse(intruderStackGKeys.isEmpty());

				// The same split as in the 20 length test: bays 3 and 4 with the flag on, bay 4
				// alone with it off.
				if (allowPartialOverhang45) {
					assertEquals(2, intruderStackGKeys.size());
					Iterator<Long> it = intruderStackGKeys.iterator();
					final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
					final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
					assertRange(intruderCoord1, 3, 3, 1, 1);
					assertRange(intruderCoord2, 4, 4, 1, 1);

				} else {
					final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
					assertEquals(1, intruderStackGKeys.size());
					assertRange(intruderCoord, 4, 4, 1, 1);
				}
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				// Bay 1 gives 1..2 and still has no intruders.
				assertRange(overhangCoord, 1, 2, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}


	/**
	 * With the partial flag off, a 45 length in the ascending transtainer block matches the 40
	 * results: two bays toward the high end, bay 5 unextended, and one intruder from the bay
	 * below.
	 */
	@Test
	public void test_Transtainer_Ascending_Length45() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallTranstainerBlockAscending();
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.FALSE);
		harness().writeModels(configModel, yardModel);


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");


		session().openAndRun(() -> {

			{
				// Bay 4, row 1 gives 4..5, the origin plus the bay above.
				final Long stackGkey = provider.stack("A", 4, 1).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 4, 5, 1, 1);// don't allow partial

				// NOTE always given the origin coordinate
				assertEquals("unexpected first bay", 4, coord.getFirstBayIndex());
				// These separate asserts recheck the first bay, last bay and first cell already
				// covered by assertRange; the last cell is checked only there.
				assertEquals("unexpected last bay", 5, coord.getLastBayIndex());
				assertEquals("unexpected cell", 1, coord.getFirstCellIndex());
			}
			{
				// Bay 5, row 1 stays 5..5.
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 5, 5, 1, 1);
			}
			{
				// Bay 1, row 2 gives 1..2.
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 1, 2, 2, 2);
			}
		});

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = false;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 5, 1, 1);// don't allow partial

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 3 is the one intruder on bay 4, mirroring bay 5 in the descending test.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 3, 3, 1, 1); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 5, 5, 1, 1);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5 has bay 4 as its one intruder.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 1, 1); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 2, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 1 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}

	/**
	 * With the partial flag on, an ascending 45 covers the origin and up to two bays above it, cut
	 * off at bay 5. Intruders include stacks up to two bays below.
	 */
	@Test
	public void test_Transtainer_Ascending_Length45_AllowPartial() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallTranstainerBlockAscending();
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		harness().writeModels(configModel, yardModel); // this changes the config to allow overhang


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");


		session().openAndRun(() -> {

			{
				// Bay 3, row 1 gives 3..5, which uses exactly the two bays above it.
				final Long stackGkey = provider.stack("A", 3, 1).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 3, 5, 1, 1);
			}
			{
				// Bay 2, row 2 gives 2..4.
				final Long stackGkey = provider.stack("A", 2, 2).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 2, 4, 2, 2);
			}


			{
				// Bay 5 stays 5..5.
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 5, 5, 1, 1);
			}

			{
				// Bay 1, row 2 gives 1..3.
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 1, 3, 2, 2);
			}
		});

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = true;

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 5, 1, 1);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 3, row 1 has two intruders, bays 1 and 2 in that order; bay 1's partial
				// range 1..3 just reaches bay 3.
				assertEquals(2, intruderStackGKeys.size());

				Iterator<Long> it = intruderStackGKeys.iterator();
				final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
				final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
				assertRange(intruderCoord1, 1, 1, 1, 1);
				assertRange(intruderCoord2, 2, 2, 1, 1);

			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 4, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 2, row 2 has only one bay below it, bay 1, which is its one intruder.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 1, 1, 2, 2);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 5, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 5, 5, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 5 has bays 3 and 4 as intruders, lower bay first.
				assertEquals(2, intruderStackGKeys.size());

				final Iterator<Long> it = intruderStackGKeys.iterator();
				final ICoordinate intruderCoord1 = provider.getStackCoordinate(it.next());
				final ICoordinate intruderCoord2 = provider.getStackCoordinate(it.next());
				assertRange(intruderCoord1, 3, 3, 1, 1);
				assertRange(intruderCoord2, 4, 4, 1, 1);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 3, 2, 2);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Bay 1 has no intruders, even though its own range reaches 1..3.
				assertTrue(intruderStackGKeys.isEmpty());

			}
		});
	}

	//------------------------------------------------------------------------
	// Straddles
	//------------------------------------------------------------------------


	@Test
	public void test_Straddle_Descending_Length20() {
		// The straddle cases keep the bay fixed and move along cells. In the descending straddle
		// block ranges extend toward lower cells and intruders come from the next higher cell, and
		// a 20 length covers only the origin cell.
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM20;
		final YardModel model = YardModelFactory.smallStraddleBlock();
		// The flag is random here as well, but none of the straddle asserts below branch on it.
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			// Bay 2, cell 2 gives 2..2 on both axes.
			final Long stackGkey = provider.getStackGkey("A", 2, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			assertRange(coord, 2, 2, 2, 2);
		}

		{
			// Bay 1, cell 5 gives 1..1, 5..5.
			final Long stackGkey = provider.getStackGkey("A", 1, 5);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertRange(coord, 1, 1, 5, 5);
		}

		{
			// Bay 1, cell 1 gives 1..1, 1..1.
			final Long stackGkey = provider.getStackGkey("A", 1, 1);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertRange(coord, 1, 1, 1, 1);
		}


		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 2, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 3 of the same bay intrudes on cell 2. With no branch on the flag, this
				// count must hold whether partial overhang is on or off.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 2, 2, 3, 3);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 5, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 5 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 has cell 2 as its one intruder.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 1, 1, 2, 2);
			}
		});
	}


	/**
	 * A 40 length in the descending straddle block covers the origin cell and the one below it,
	 * except at cell 1, where the range stays at the origin.
	 */
	@Test
	public void test_Straddle_Descending_Length40() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM40;
		final YardModel model = YardModelFactory.smallStraddleBlock();
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			final Long stackGkey = provider.getStackGkey("A", 4, 3);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			// Bay 4, cell 3 gives cells 2..3 within bay 4.
			assertRange(coord, 4, 4, 2, 3);

			// getStackOverhangData is called here with no session opened by the test and with the
			// flag fixed false, only to read the range ends: cell 2 low, cell 3 high.
			IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, false);
			final ICoordinate lowCoordinate = overhangData.getLowCoordinate();
			assertRange(lowCoordinate, 4, 4, 2, 2);
			final ICoordinate highCoordinate = overhangData.getHighCoordinate();
			assertRange(highCoordinate, 4, 4, 3, 3);
		}


		{
			final Long stackGkey = provider.getStackGkey("A", 3, 5);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Bay 3, cell 5 gives cells 4..5.
			assertRange(coord, 3, 3, 4, 5);
		}

		{
			final Long stackGkey = provider.getStackGkey("A", 2, 1);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Bay 2, cell 1 stays 1..1.
			assertRange(coord, 2, 2, 1, 1);
		}


		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 3);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 2, 3);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 4 is the single intruder on cell 3 for either flag value; compare cell 4's
				// range 3..4 in the allow-partial 45 test.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 4, 4);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 4, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 5 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 2 intrudes on cell 1.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 2, 2, 2, 2);
			}
		});
	}


	/**
	 * With the partial flag off, the descending straddle 45 results match the 40 ones cell for
	 * cell, including the intruders.
	 */
	@Test
	public void test_Straddle_Descending_Length45() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallStraddleBlock();
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.FALSE);
		harness().writeModels(configModel, yardModel);


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		// descending tally

		session().openAndRun(() -> {

			{
				// Bay 4, cell 3 gives cells 2..3.
				final Long stackGkey = provider.stack("A", 4, 3).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 4, 4, 2, 3); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				// Cell 5 gives 4..5.
				assertRange(coord, 3, 3, 4, 5);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				// Cell 1 stays 1..1.
				assertRange(coord, 2, 2, 1, 1);
			}
		});

		session().openAndRun(() -> {

			// The literal matches the config pinned above.
			boolean allowPartialOverhang45 = false;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 3);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());

				assertRange(overhangCoord, 4, 4, 2, 3); // don't allow partial

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 4 is the single intruder on cell 3, as with a 40 length.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 4, 4); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 4, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 5 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 2 is the single intruder on cell 1.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 2, 2, 2, 2);
			}
		});
	}


	/**
	 * Even with the partial flag on, every straddle 45 range asserted here spans at most two
	 * cells, unlike the three-bay transtainer ranges, and each origin has at most one intruder.
	 */
	@Test
	public void test_Straddle_Descending_Length45_AllowPartial() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallStraddleBlock();
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		harness().writeModels(configModel, yardModel); // this changes the config to allow overhang


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");


		// descending tally

		session().openAndRun(() -> {

			{
				// Bay 4, cell 4 gives cells 3..4.
				final Long stackGkey = provider.stack("A", 4, 4).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 4, 4, 3, 4);
			}
			{
				// Bay 3, cell 2 gives 1..2.
				final Long stackGkey = provider.stack("A", 3, 2).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 3, 3, 1, 2);
			}


			{
				// Cell 5 gives 4..5.
				final Long stackGkey = provider.getStackGkey("A", 1, 5);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 1, 1, 4, 5);
			}

			{
				// Cell 1 stays 1..1.
				final Long stackGkey = provider.getStackGkey("A", 1, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 1, 1, 1, 1);
			}
		});

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = true;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 4);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 3, 4);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 5 intrudes on cell 4.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 5, 5);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 1, 2);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 3 is the only intruder on cell 2, although the flag is on.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 3, 3, 3, 3);
			}


			{
				final Long stackGkey = provider.getStackGkey("A", 1, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 4, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 5 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());

			}

			{
				final Long stackGkey = provider.getStackGkey("A", 1, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 1, 1, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 2 is the single intruder on cell 1, the same as with the flag off.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord1 = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord1, 1, 1, 2, 2);

			}
		});
	}


	/**
	 * In the ascending straddle block ranges extend to the next higher cell and intruders come
	 * from the next lower cell, so cell 1 has none. A 20 length covers only its origin cell.
	 */
	@Test
	public void test_Straddle_Ascending_Length20() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM20;
		final YardModel model = YardModelFactory.smallStraddleBlockAscending();
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			// Bay 4, cell 3 stays 3..3 for a 20 length.
			final Long stackGkey = provider.getStackGkey("A", 4, 3);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			// always given the origin coordinate
			assertRange(coord, 4, 4, 3, 3);
		}

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
			{
				final Long stackGkey = provider.getStackGkey("A", 4, 3);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 3, 3);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 2 intrudes on cell 3.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 2, 2);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 5, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 4 is the single intruder on cell 5.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 3, 3, 4, 4);
			}


			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 1, 1);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}


	/**
	 * A 40 length in the ascending straddle block covers the origin cell and the one above, except
	 * at cell 5, where it stays at the origin.
	 */
	@Test
	public void test_Straddle_Ascending_Length40() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM40;
		final YardModel model = YardModelFactory.smallStraddleBlockAscending();
		ConfigModel configModel = new ConfigModel().withRandom(YardConfig.ALLOW_PARTIAL_OVERHANG_45);
		harness().writeModels(model, configModel);

		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");

		{
			// Bay 4, cell 2 gives cells 2..3.
			final Long stackGkey = provider.getStackGkey("A", 4, 2);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			assertEquals(stackGkey, coord.getBinGkey());
			// NOTE always given the origin coordinate
			assertRange(coord, 4, 4, 2, 3);

		}

		{
			final Long stackGkey = provider.getStackGkey("A", 3, 5);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Cell 5 stays 5..5.
			assertRange(coord, 3, 3, 5, 5);
		}

		{
			final Long stackGkey = provider.getStackGkey("A", 2, 1);
			final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
			// Cell 1 gives 1..2.
			assertRange(coord, 2, 2, 1, 2);
		}

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 2, 3);

				{
					// The low end is the origin, cell 2, and the high end the overhang cell, cell
					// 3.
					final ICoordinate lowCoordinate = overhangData.getLowCoordinate();
					assertRange(lowCoordinate, 4, 4, 2, 2);
				}
				{
					final ICoordinate highCoordinate = overhangData.getHighCoordinate();
					assertRange(highCoordinate, 4, 4, 3, 3);
				}

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 intrudes on cell 2.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 1, 1);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 5, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 4 intrudes on cell 5, whose own range does not extend upward.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 3, 3, 4, 4);
			}


			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 1, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}


	/**
	 * With the partial flag off, the ascending straddle 45 results match the 40 ones cell for
	 * cell.
	 */
	@Test
	public void test_Straddle_Ascending_Length45() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallStraddleBlockAscending();
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.FALSE);
		harness().writeModels(configModel, yardModel);


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");


		session().openAndRun(() -> {

			{
				// Bay 4, cell 3 gives cells 3..4.
				final Long stackGkey = provider.stack("A", 4, 3).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 4, 4, 3, 4);// don't allow partial

				// NOTE always given the origin coordinate
				assertEquals("unexpected first cell", 3, coord.getFirstCellIndex());
				// These asserts repeat the two cell bounds and the first bay; the last bay is
				// checked only through assertRange.
				assertEquals("unexpected last cell", 4, coord.getLastCellIndex());
				assertEquals("unexpected bay", 4, coord.getFirstBayIndex());

			}
			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 3, 3, 5, 5);
			}
			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				// Cell 1 gives 1..2.
				assertRange(coord, 2, 2, 1, 2);
			}
		});

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = false;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 3);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 3, 4);// don't allow partial

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 2 is the single intruder on cell 3.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 2, 2); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 5, 5);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 4 is the single intruder on cell 5.
				assertEquals(1, intruderStackGKeys.size());
				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 3, 3, 4, 4); // don't allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 1, 2);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}

	/**
	 * With the partial flag on, ascending straddle ranges still span two cells at most, and every
	 * origin except cell 1 has one intruder, from the cell below.
	 */
	@Test
	public void test_Straddle_Ascending_Length45_AllowPartial() {
		final EquipNominalLengthEnum length = EquipNominalLengthEnum.NOM45;
		final YardModel yardModel = YardModelFactory.smallStraddleBlockAscending();
		final ConfigModel configModel = new ConfigModel().withConfig(YardConfig.ALLOW_PARTIAL_OVERHANG_45, Boolean.TRUE);
		harness().writeModels(configModel, yardModel); // this changes the config to allow overhang


		final IBinCoordinateProvider provider = getCoordinateProviderForBlock("A");


		session().openAndRun(() -> {

			{
				// Bay 4, cell 3 gives cells 3..4.
				final Long stackGkey = provider.stack("A", 4, 3).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 4, 4, 3, 4);
			}

			{
				// Bay 3, cell 2 gives cells 2..3.
				final Long stackGkey = provider.stack("A", 3, 2).getBinGkey();
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertEquals(stackGkey, coord.getBinGkey());
				assertRange(coord, 3, 3, 2, 3);
			}


			{
				// Bay 2, cell 5 stays 5..5, since no cell above 5 appears in any asserted range.
				final Long stackGkey = provider.getStackGkey("A", 2, 5);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				assertRange(coord, 2, 2, 5, 5); // allow partial
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final ICoordinate coord = provider.getStackCoordinateWithOverhang(stackGkey, length);
				// Cell 1 gives 1..2.
				assertRange(coord, 2, 2, 1, 2);
			}
		});

		session().openAndRun(() -> {

			boolean allowPartialOverhang45 = true;

			{
				final Long stackGkey = provider.getStackGkey("A", 4, 3);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 4, 4, 3, 4);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 2 intrudes on cell 3.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 4, 4, 2, 2);
			}

			{
				final Long stackGkey = provider.getStackGkey("A", 3, 2);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 3, 3, 2, 3);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 intrudes on cell 2.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord, 3, 3, 1, 1);
			}


			{
				final Long stackGkey = provider.getStackGkey("A", 2, 5);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 5, 5);
				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 4 is the only intruder on cell 5.
				assertEquals(1, intruderStackGKeys.size());

				final ICoordinate intruderCoord1 = provider.getStackCoordinate(intruderStackGKeys.iterator().next());
				assertRange(intruderCoord1, 2, 2, 4, 4);

			}

			{
				final Long stackGkey = provider.getStackGkey("A", 2, 1);
				final IOverhangData overhangData = provider.getStackOverhangData(stackGkey, length, allowPartialOverhang45);

				final ICoordinate overhangCoord = overhangData.getOverhangRange();
				assertEquals(stackGkey, overhangCoord.getBinGkey());
				assertRange(overhangCoord, 2, 2, 1, 2);

				final Collection<Long> intruderStackGKeys = overhangData.getIntruderStackGkeys();
				// Cell 1 has no intruders.
				assertTrue(intruderStackGKeys.isEmpty());
			}
		});
	}


	/**
	 * Compares all four bounds of a block range, inclusive at both ends, each with its own
	 * message, so a failure names the bound that differed. For example, a 40 length over bays 3
	 * and 4 is 3..4, and a single stack has first equal to last on both axes. Callers pass
	 * ICoordinate values, which the compiler accepts only because ICoordinate is assignable to
	 * IBlockRange.
	 */
	static void assertRange(final IBlockRange inRange,
							final int inFirstBay,
							final int inLastBay,
							final int inFirstCell,
							final int inLastCell) {
		assertEquals("unexpected first bay", inFirstBay, inRange.getFirstBayIndex());
		assertEquals("unexpected last bay", inLastBay, inRange.getLastBayIndex());
		assertEquals("unexpected first cell", inFirstCell, inRange.getFirstCellIndex());
		assertEquals("unexpected last cell", inLastCell, inRange.getLastCellIndex());
	}


	/**
	 * Builds the provider for a named block from the shared coordinate cache. The cache bean is
	 * looked up by name before the session opens, while the block lookup and the provider build
	 * run inside one session, whose result is cast back to IBinCoordinateProvider. Callers receive
	 * whatever checkInvariants from the basic suite returns for that provider.
	 */
	IBinCoordinateProvider getCoordinateProviderForBlock(final String inBlockName) {

		final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");

		return (IBinCoordinateProvider) session().openAndGet(() -> {

			// The block must already be stored through harness().writeModels, so each test calls
			// this only after writing its models.
			final StackBlock stackBlock = StackBlock.findStackBlock(inBlockName);

			final IBinCoordinateProvider provider = coordinateCache.getCoordinatesForBlock(stackBlock);
			return BasicBinCoordinateProviderSaTestSuite.checkInvariants(provider);
		});
	}
}
