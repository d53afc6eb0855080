/*
 * Checks the ROW40B measure against single-decision solutions that SolutionBuilder builds from a
 * mocked DeckingResults. Each test stubs the container, the slot, section occupancy, the hung-into
 * flag and, where needed, the twenty-blocking-forty multiplier, then replays the mock and compares
 * evaluate with an expected value. The shared fields supply a 20-length container, a default slot
 * and problem data whose ROW40B penalty is 20, and setUp must attach that data to the shared
 * measure before any test evaluates it. The tests expect zero for an occupied section, a hung-into
 * section or a 40-length container. Otherwise they expect multiplier times penalty, which is NaN
 * when the penalty is NaN and the multiplier is non-zero.
 */
package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.junit.Test;
import org.testng.annotations.BeforeTest;

public class RowTwentyBlockingFortyMeasureSaTestSuite extends TestCase {

	/**
	 * Runs before each test through TestCase; without it the shared measure would be evaluated
	 * with no problem data set.
	 */
	@Override
	@BeforeTest
	protected void setUp() throws Exception {
		super.setUp();
		_measure.setDeckingProblemData(_data);
	}

	@Test
	public void testZeroROW40BwhenSectionHasOccupants() {

		// Mock out all our interactions
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);

		// Mock out the return values
		EasyMock.expect(deckingResults.getContainer()).andReturn(_container).anyTimes();
		// Both andReturn with anyTimes and andStubReturn allow any number of calls, zero included,
		// so the test does not fix which getters the measure reads or how often.
		EasyMock.expect(deckingResults.getSlot()).andReturn(_slot).anyTimes();
		// One container is already in the section and no multiplier is stubbed, so any call to
		// getTwentyBlocking40Multiplier here would fail on this strict mock.
		EasyMock.expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(Long.valueOf(1));
		EasyMock.expect(deckingResults.isSectionHungInto()).andStubReturn(false);

		// replay switches the mock from recording expectations to answering calls; verify is never
		// called, so unused expectations do not fail a test.
		EasyMock.replay(deckingResults);

		// Affirm our expected value
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		assertEquals(0d, _measure.evaluate(solution), 0.0001d);
	}

	@Test
	public void testZeroROW40BwhenSectionIsHungInto() {

		// Mock out all our interactions
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);

		// Mock out the return values
		EasyMock.expect(deckingResults.getContainer()).andReturn(_container).anyTimes();
		EasyMock.expect(deckingResults.getSlot()).andReturn(_slot).anyTimes();
		// An empty section that is hung into must still score zero, again with no multiplier stub.
		EasyMock.expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(Long.valueOf(0));
		EasyMock.expect(deckingResults.isSectionHungInto()).andStubReturn(true);

		EasyMock.replay(deckingResults);

		// Affirm our expected value
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		assertEquals(0d, _measure.evaluate(solution), 0.0001d);
	}

	@Test
	public void testZeroROW40BwhenContainerlength40() {

		// A 40-length container replaces the shared 20-length one for this case only.
		IDeckingContainer container = DeckingContainerBuilder
				.defaultValues()
				.withBasicLength(EquipBasicLengthEnum.BASIC40)
				.build();
		// Mock out all our interactions
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);

		// Mock out the return values
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(container);
		EasyMock.expect(deckingResults.getSlot()).andStubReturn(_slot);
		EasyMock.expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(Long.valueOf(0));
		EasyMock.expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		// Multiplier 2 is stubbed so that the zero result can only come from the container length,
		// not from a missing or zero multiplier.
		EasyMock.expect(deckingResults.getTwentyBlocking40Multiplier()).andStubReturn(Long.valueOf(2));

		EasyMock.replay(deckingResults);

		// Affirm our expected value
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		assertEquals(0d, _measure.evaluate(solution), 0.0001d);
	}
	
	@Test
	public void testROW40Bset() {

		// Mock out all our interactions
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);

		// Mock out the return values
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(_container);
		EasyMock.expect(deckingResults.getSlot()).andStubReturn(_slot);
		EasyMock.expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(Long.valueOf(0));
		EasyMock.expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		EasyMock.expect(deckingResults.getTwentyBlocking40Multiplier()).andStubReturn(Long.valueOf(2));

		EasyMock.replay(deckingResults);

		// Affirm our expected value
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		// Empty section, not hung into, 20-length container: 2 × 20 = 40.
		assertEquals(2d * PENALTY, _measure.evaluate(solution), 0.0001d);
	}

	@Test
	public void testROW40BwithNANpenalty() {
		// A local data object and a local measure keep the NaN penalty away from the shared
		// _measure and its penalty of 20.
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
				.withPenaltyValue("ROW40B", Double.NaN).build();
		RowTwentyBlockingFortyMeasure measure = new RowTwentyBlockingFortyMeasure();
		measure.setDeckingProblemData(data);

		// Mock out all our interactions
		DeckingResults deckingResults = EasyMock.createMock(DeckingResults.class);
		EasyMock.expect(deckingResults.getContainer()).andStubReturn(_container);
		EasyMock.expect(deckingResults.getSlot()).andStubReturn(_slot);
		EasyMock.expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(Long.valueOf(0));
		EasyMock.expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		// Recorded in order: the first multiplier call returns 0 once, and every later call
		// returns 2.
		EasyMock.expect(deckingResults.getTwentyBlocking40Multiplier()).andReturn(0l).times(1);
		EasyMock.expect(deckingResults.getTwentyBlocking40Multiplier()).andReturn(2l).anyTimes();

		EasyMock.replay(deckingResults);

		// Affirm our expected value
		Solution solution = SolutionBuilder.createSolution(deckingResults);
		// The first evaluation sees multiplier 0 and must give 0, even though 0 × NaN is NaN in
		// plain double arithmetic.
		assertEquals(0d, measure.evaluate(solution), 0.0001d);

		solution = SolutionBuilder.createSolution(deckingResults);
		// The second evaluation sees multiplier 2, and 2 × NaN is NaN.
		assertTrue(Double.isNaN(measure.evaluate(solution)));
	}

	private final IDeckingProblemData _data = DeckingProblemDataBuilder
			.defaultValues()
			.withPenaltyValue("ROW40B", PENALTY).build();
	private final RowTwentyBlockingFortyMeasure _measure = new RowTwentyBlockingFortyMeasure();
	private final IDeckingContainer _container =
			DeckingContainerBuilder.defaultValues().withBasicLength(EquipBasicLengthEnum.BASIC20).build();
	private final IDeckingSlot _slot = DeckingSlotBuilder.defaultValues().build();
	/**
	 * Because the field is static, it is set before the instance fields above that use it are
	 * initialised.
	 */
	private static final Double PENALTY = 20d;
}
