package com.talbero.yard.deckingengine.objective;

import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.deckingengine.model.DeckingContainerBuilder;
import com.talbero.yard.deckingengine.model.DeckingProblemDataBuilder;
import com.talbero.yard.deckingengine.model.DeckingSlotBuilder;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.SolutionBuilder;

import junit.framework.TestCase;

import org.junit.Test;
import org.testng.annotations.BeforeTest;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

/**
 * Extends TestCase, so JUnit 3 runs only methods named test and calls setUp before each of them;
 * the annotations are not what drive it here.
 */
public class RowMixedFactorsMeasureSaTestSuite extends TestCase {

    /**
     * Sets the problem data on the shared measure.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception {

        super.setUp();
        // The shared measure is created without problem data, so it has to be set before each
        // test.
        _measure.setDeckingProblemData(_data);
    }

    /**
     * If a container is assigned to ROWMTY, it must not be assigned to ROWFCT
     */
    @Test
    public void testZeroROWFCTwhenROWMTYassigned() {

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andReturn(_container).anyTimes();
        expect(deckingResults.getSlot()).andReturn(_slot).anyTimes();
        // Stubs allow any number of calls; a zero-count section that is not hung into takes the
        // empty-section exit.
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(0L);
        expect(deckingResults.isSectionHungInto()).andStubReturn(false);

        // Is not row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        assertEquals(0.0d, _measure.evaluate(solution), 0.0001);
    }

    /**
     * If the section factor is null, the ROWFCT penalty is applied
     */
    @Test
    public void testROWCTSetWhenSectionFactorIsNull() {

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1L);
        // The count of containers of this factor is stubbed but never reached, because with a null
        // factor the factor checks are skipped.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0L);
        expect(deckingResults.isSectionHungInto()).andStubReturn(false);

        // Section Factor on row is defined as null
        expect(deckingResults.getSectionFactor()).andStubReturn(null);

        // Is not row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        // A null section factor does not exempt a non-empty section, so the full penalty of 20
        // applies.
        assertEquals(PENALTY.doubleValue(), _measure.evaluate(solution), 0.0001);
    }

    /**
     * If the section has a factor but no containers of this factor, it must not be assigned to ROWFCT
     */
    @Test
    public void testZeroROWFCTwhenROWOSTassigned() {

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1L);
        // The factor is present but none of its containers are in the section; the mixed-factors
        // measure skips this case, and the other-factors measure penalises it.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(0L);
        expect(deckingResults.isSectionHungInto()).andStubReturn(false);

        // Section Factor on row is not empty
        expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");

        // Is not row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        assertEquals(0.0d, _measure.evaluate(solution), 0.0001);
    }

    /**
     * If all containers in the section have the section factor,
     * it must not be assigned to ROWFCT
     */
    @Test
    public void testZeroROWFCTwhenWOWSCTassigned() {

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1L);
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(1L);
        expect(deckingResults.isSectionHungInto()).andStubReturn(false);

        // Section Factor on row is not empty
        expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");

        // Is not row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        assertEquals(0.0d, _measure.evaluate(solution), 0.0001);
    }

    /**
     * If the number of containers of the section factor differs from the number of containers in the section,
     * it must be assigned to ROWFCT
     */
    @Test
    public void testROWFCTset() {

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(1L);
        // Only inequality with the section total matters: 1 against 3 is penalised even though the
        // factor count exceeds the total.
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(3L);
        expect(deckingResults.isSectionHungInto()).andStubReturn(false);

        // Section Factor on row is not empty
        expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");

        // Is not row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        assertEquals(PENALTY.doubleValue(), _measure.evaluate(solution), 0.0001);
    }

    /**
     * If the ROWFCT penalty is NaN, the measure evaluates to NaN
     */
    @Test
    public void testROWFCTwithNANpenalty() {

        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("ROWFCT", Double.NaN)
                .build();

        RowMixedFactorsMeasure measure = new RowMixedFactorsMeasure();
        measure.setDeckingProblemData(data);

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);
        // Two in the section and one of this factor reaches the penalty return, which passes NaN
        // through.
        expect(deckingResults.getNumberOfContainersInSection()).andStubReturn(2L);
        expect(deckingResults.getNumberOfContainersThisSectionFactor()).andStubReturn(1L);
        expect(deckingResults.isSectionHungInto()).andStubReturn(false);

        // Section Factor on row is not empty
        expect(deckingResults.getSectionFactor()).andStubReturn("SECT_FACT");

        // Is not row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(false);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        assertTrue(Double.isNaN(measure.evaluate(solution)));
    }

    /**
     * If measure should be calculated assuming row opt and therefore should not be assigned to ROWFCT
     */
    public void testROWFCTwithROWOPT() {

        // The ROWOPT penalty set here does not affect the result; only the stubbed isQualifyRowOpt
        // answer matters.
        IDeckingProblemData data = DeckingProblemDataBuilder.defaultValues()
                .withPenaltyValue("ROWOPT", 1.0)
                .build();

        RowMixedFactorsMeasure measure = new RowMixedFactorsMeasure();
        measure.setDeckingProblemData(data);

        DeckingResults deckingResults = createMock(DeckingResults.class);
        expect(deckingResults.getContainer()).andStubReturn(_container);
        expect(deckingResults.getSlot()).andStubReturn(_slot);

        // Is row opt
        expect(deckingResults.isQualifyRowOpt()).andStubReturn(true);
        replay(deckingResults);

        Solution solution = SolutionBuilder.createSolution(deckingResults);
        // Evaluates the shared _measure, not the local one; the row-optimal exit comes before any
        // penalty lookup, so either one returns zero.
        assertEquals(0.0d, _measure.evaluate(solution), 0.0001);
    }

    /**
     * These fields are initialised before setUp runs, so _data and _measure are ready when it
     * binds them.
     */
    private final static Double PENALTY = 20d;
    private final IDeckingProblemData _data = DeckingProblemDataBuilder.defaultValues()
            .withPenaltyValue("ROWFCT", PENALTY)
            .build();
    private final RowMixedFactorsMeasure _measure = new RowMixedFactorsMeasure();

    private final IDeckingContainer _container = DeckingContainerBuilder.defaultValues().build();
    private final IDeckingSlot _slot = DeckingSlotBuilder.defaultValues().build();
}
