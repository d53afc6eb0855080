/*
 * Tests RowSameFactorMeasure by building EasyMock stubs of DeckingResults, each with fixed section
 * counts, section factor, hung-into flag and row-optimization flag. Each stub is wrapped in a
 * Solution by createSolution, and the test checks the value that evaluate returns. The shared
 * measure gets problem data from setUp that sets the ROWSCT penalty to PENALTY. The stubs allow
 * any number of calls in any order, but replay must run on each mock before it is used.
 */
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
 * This test suite tests the ROWSCT factor.
 */
public class RowSameFactorMeasureSaTestSuite extends TestCase {

    /**
     * The TestCase runner calls setUp before each test method, and each test method runs on a
     * fresh instance, so the final fields below are already built here.
     */
    @BeforeTest
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // evaluate reads the ROWSCT penalty through this data, so tests that expect PENALTY rely
        // on this binding.
        _measure.setDeckingProblemData(_data);

    }

    @Test
    public void testZeroROWSCTwhenROWMTYassigned() {
		//setting up container/slot and section with no containers
		DeckingResults deckingResults = createMock(DeckingResults.class);
		// andReturn(...).anyTimes() allows any number of calls, just like the andStubReturn form
		// used in the other tests.
		expect(deckingResults.getContainer()).andReturn(_container).anyTimes();
		expect(deckingResults.getSlot()).andReturn(_slot).anyTimes();
		// With 0 containers and the section not hung into, evaluate returns 0 before it reads the
		// section factor. createMock makes a default mock that throws on calls it was not told to
		// expect, so leaving getSectionFactor unstubbed also checks that the early return happens.
		expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
		replay(deckingResults);
		Solution solution = createSolution(deckingResults);
		assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have zero penalty for ROWSCT if the section factor is null.
     */
    @Test
    public void testZeroROWCTwhenSectionFactorIsNull(){
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		// Trace: total 1 passes the empty-section check, and both factor branches require a
		// non-null factor, so evaluate reaches its final return of 0.
		expect(deckingResults.getSectionFactor()).andStubReturn(null);
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have 0 penalty for ROWSCT if no container of own factor is assigned to this section.
     */
    @Test
    public void testZeroROWSCTwhenROWOSTassigned() {
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        // The factor is set but none of its containers are counted, so evaluate takes the "no
        // containers of this factor yet" branch and returns 0, even though the section holds one
        // container.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    @Test
	public void testZeroROWSCTwhenNumSameSectionFactorDifferentFromTotalNumber() {
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        // Trace: the factor count of 3 is not 0, and total 1 differs from 3, so evaluate returns
        // 0. Nothing checks that the factor count stays at or below the total.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(3l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(0.0, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have the ROWSCT penalty applied if all containers in the section share the section factor
     */
    @Test
    public void testROWSCTset(){
        //setting up container/slot and section with one container
        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        // Total 1 equals factor count 1 and the factor is non-null, so evaluate returns the
        // configured penalty of 20.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(1l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertEquals(PENALTY, _measure.evaluate(solution), 0.0001);
    }

    /**
     * Set up data to have a NaN penalty for ROWSCT, which yields NaN
     */
    @Test
    public void testROWSCTwithNANpenalty(){
        //simulate NaN penalty
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("ROWSCT", Double.NaN)
                .build();
        // A separate measure and data keep the NaN penalty away from the shared measure. NaN <= 0
        // is false, so the NaN is not clamped to 0 and flows out through the equal-counts branch.
        RowSameFactorMeasure measure = new RowSameFactorMeasure();
        measure.setDeckingProblemData(data);

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1l);
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(1l);
		expect(deckingResults.isSectionHungInto()).andStubReturn(false);
		expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);
        Solution solution = createSolution(deckingResults);
        assertTrue(Double.isNaN(measure.evaluate(solution)));
    }

	/**
	 * Set up data to have zero penalty for ROWSCT if the container qualifies for row optimization.
	 */
	public void testROWSCTwithROWOPT(){
		IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
				.withPenaltyValue("ROWOPT", 1.0)
				.build();
		RowMixedFactorsMeasure measure = new RowMixedFactorsMeasure();
		measure.setDeckingProblemData(data);

		DeckingResults deckingResults = createMock(DeckingResults.class);
		expect(deckingResults.getContainer()).andStubReturn(_container);
		expect(deckingResults.getSlot()).andStubReturn(_slot);
		// With the row-optimization flag true, RowSameFactorMeasure.evaluate returns 0 before
		// reading any count or factor, so these three stubs are enough.
		expect(deckingResults.isQualifyRowOpt()).andStubReturn(true);
		replay(deckingResults);
		Solution solution = createSolution(deckingResults);
		assertEquals(0.0, _measure.evaluate(solution), 0.0001);
	}

    /**
     * Instance fields are built when each test instance is constructed. PENALTY is static, so it
     * already holds 20 and is unboxed here.
     */
    private final IDeckingProblemData _data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("ROWSCT", PENALTY)
            .build();

    private final RowSameFactorMeasure _measure = new RowSameFactorMeasure();
    private final IDeckingContainer _container = DeckingContainerBuilder.defaultValues().build();
    private final IDeckingSlot _slot = DeckingSlotBuilder.defaultValues().build();

    /**
     * Boxed Double, so assertEquals(PENALTY, ...) unboxes it to 20.0 and compares within the
     * 0.0001 delta.
     */
    private final static Double PENALTY = 20d;

}
