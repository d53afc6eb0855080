package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;

import junit.framework.TestCase;

import org.junit.Test;
import org.testng.annotations.BeforeTest;

import static com.talbero.yard.deckingengine.solution.SolutionBuilder.createSolution;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

/**
 * This test suite tests the ROWOCT factor.
 */
public class RowOtherFactorsMeasureSaTestSuite extends TestCase{

    /**
     * Every test shares the one measure and binds it to the ROWOCT penalty data here, so each test
     * sees a penalty of 20 unless it builds its own measure.
     */
    @BeforeTest
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _measure.setDeckingProblemData(_data);
    }

	/**
	 * Set up data to have zero penalty for ROWOCT if the section has no containers and is not hung into
	 */
    @Test
    public void testZeroROWOCTwhenROWMTYassigned(){
		//setting up container/slot and section with no containers
		DeckingResults deckingResults = createMock(DeckingResults.class);
		// anyTimes and andStubReturn both let the measure read each value as often as it likes, so
		// the test does not fix how many times or in what order the measure calls the getters.
		expect(deckingResults.getContainer()).andReturn(_container).anyTimes();
		expect(deckingResults.getSlot()).andReturn(_slot).anyTimes();
		// The section is empty and not hung into, so the section factor and its count are not
		// stubbed; the test expects the measure to return before reading them.
		expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		// Row optimization is turned off in every case except the last, so the ROWOCT rules decide
		// the result.
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
		replay(deckingResults);
		// The solution wraps the replayed mock, which the measure reads as its results.
		Solution solution = createSolution(deckingResults);
		assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have zero penalty for ROWOCT if the section factor is null.
     */
    @Test
    public void testZeroROWCTwhenSectionFactorIsNull(){
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        // One container is in the section, so the empty-section case does not apply and the null
        // section factor alone must lead to zero.
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		// With no section factor, a zero count of same-factor containers must still give no
		// penalty.
		expect(deckingResults.getSectionFactor()).andStubReturn(null);
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have 0 penalty for ROWOCT if containers of the section factor are already in the section
     */
    @Test
    public void testZeroROWOCTwhenNumSameSectionFactorIsNonZero(){
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        // Three containers already carry the section factor, so the ROWOCT penalty must not apply
        // even though only one container is counted in the section.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(3l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have the ROWOCT penalty applied when no container of the section factor is in the section
     */
    @Test
    public void testROWOCTset(){
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        // The section holds a container but none of its section factor, which is the only stubbed
        // case that expects the full penalty of 20.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(PENALTY, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have a NaN penalty for ROWOCT, which yields NaN
     */
    @Test
    public void testROWOCTwithNANpenalty(){
        //simulate NaN penalty
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("ROWOCT", Double.NaN)
                .build();
        // A separate measure is built so the NaN penalty does not change the shared one used by
        // the other tests.
        RowOtherFactorsMeasure measure = new RowOtherFactorsMeasure();
        measure.setDeckingProblemData(data);

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        // A NaN penalty must reach the result as NaN, not be turned into zero.
        assertTrue(Double.isNaN(measure.evaluate(solution)));
    }

	/**
	 * Set up data to have zero penalty for ROWOCT if the container qualifies for row optimization.
	 */
	public void testROWOCTwithROWOPT(){
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
				.withPenaltyValue("ROWOPT", 1.0)
				.build();
		RowMixedFactorsMeasure measure = new RowMixedFactorsMeasure();
		measure.setDeckingProblemData(data);

		DeckingResults deckingResults = createMock(DeckingResults.class);
		expect(deckingResults.getContainer()).andStubReturn(_container);
		expect(deckingResults.getSlot()).andStubReturn(_slot);
		// With row optimization set, no counts or section factor are stubbed, so a zero result
		// also shows the measure reads nothing beyond this flag.
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(true);
		replay(deckingResults);
		Solution solution = createSolution(deckingResults);
		assertEquals(0.0, _measure.evaluate(solution), 0.0001);
	}

    private final IDeckingProblemData _data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("ROWOCT", PENALTY)
            .build();

    private final RowOtherFactorsMeasure _measure = new RowOtherFactorsMeasure();
    private final IDeckingContainer _container = DeckingContainerBuilder.defaultValues().build();
    private final IDeckingSlot _slot = DeckingSlotBuilder.defaultValues().build();

    /**
     * 20 is what the penalty tests expect back unchanged, so the measure does not scale ROWOCT for
     * a single container.
     */
    private final static Double PENALTY = 20d;

}
