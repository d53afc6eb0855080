/*
 * Checks the shared helpers of AbstractDeckingMeasure through a minimal subclass whose evaluate
 * returns 0. testGetDeckingPenalty sets up EasyMock mocks along the path getDeckingPenalty reads:
 * the solution's decision state, its first decision variable, the assigned slot's stack info
 * strategy and the container. That path ends in the problem data lookup. The two computeCost tests
 * check the arithmetic and the explanation string each overload sends to the consumer.
 */
package com.talbero.yard.deckingengine.objective;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.dv.DecisionState;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;
import com.talbero.yard.deckingengine.solution.DeckingResults;
import com.talbero.yard.deckingengine.solution.DeckingResultsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.anyString;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

public class AbstractDeckingMeasureSaTestSuite {

    @Test
    public void testGetDeckingPenalty() {
        // Nice mocks return default values for calls with no expectation, so the container's
        // parameter set type comes back as null, which the anyObject matcher still accepts.
        StackInfo stackInfo = createNiceMock(StackInfo.class);
        expect(stackInfo.getEdStrategy()).andReturn(SharedParameters.getDefaultStrategyName()).times(1);

        IDeckingSlot slot = createNiceMock(IDeckingSlot.class);
        expect(slot.getStackInfo()).andReturn(stackInfo).times(1);

        IDeckingContainer container = createNiceMock(IDeckingContainer.class);
        DeckingAssignmentDv dv = new DeckingAssignmentDv(container, slot);

        // Unlike the nice mocks, createMock rejects calls that have no expectation. So
        // decisionState and resultsBuilder must be reached only in the way getDeckingPenalty
        // reaches them.
        DecisionState decisionState = createMock(DecisionState.class);
        expect(decisionState.get(0)).andReturn(dv).times(1);

        DeckingResults deckingResults = new DeckingResults();

        DeckingResultsBuilder resultsBuilder = createMock(DeckingResultsBuilder.class);
        expect(resultsBuilder.getResults()).andReturn(deckingResults).anyTimes();
        // getDecisionState is expected once: getDeckingPenalty calls it, while getExplanation
        // reaches only TestMeasure.evaluate, which does not touch the solution.
        expect(resultsBuilder.getDecisionState()).andReturn(decisionState).times(1);

        TestMeasure measure = new TestMeasure(TypedKey.doubleKey("testMeasure"), MeasureType.DOUBLE);

        DeckingProblemData problemData = createNiceMock(DeckingProblemData.class);
        measure.setDeckingProblemData(problemData);
        // Only the penalty id is matched exactly; the consumer, strategy name and parameter set
        // type match any value, and the call returns 20.
        expect(problemData.getDeckingPenalty(anyObject(), anyString(), anyObject(), eq("STKMTY")))
                .andReturn(20d).times(1);

        // Each mock must be switched to replay after its expectations are recorded and before the
        // measure uses it.
        replay(stackInfo);
        replay(slot);
        replay(container);
        replay(decisionState);
        replay(resultsBuilder);
        replay(problemData);

        // The penalty call and the explanation share this list, but the mocked problem data adds
        // nothing to it, so only the explanation's messages land here.
        List<String> errors = new ArrayList<String>();

        // Test the raw Penalty
        assertEquals(measure.getDeckingPenalty(resultsBuilder, "STKMTY", errors::add), 20, 0);

        // Trigger a behavior report
        measure.getExplanation(resultsBuilder, errors::add);
        // getExplanation adds two entries: first the name line from evaluateAndLog, then the
        // evaluate result 0, cast to int and added as "0".
        assertEquals(errors.size(), 2);
        assertEquals(errors.get(0), "testMeasure (testMeasure)");

        // verify fails if any times(1) expectation was not met exactly once.
        verify(stackInfo);
        verify(slot);
        verify(container);
        verify(decisionState);
        verify(resultsBuilder);
        verify(problemData);
    }

    @Test
    public void testComputeCostDivisor() {
        TestMeasure measure = new TestMeasure(TypedKey.doubleKey("testMeasure"), MeasureType.DOUBLE);

        // LinkedListMultimap keeps insertion order, and each message is stored under the measure's
        // key.
        ListMultimap<TypedKey,String> errorMap = LinkedListMultimap.create(1);
        // 4 * 8 / 2 = 16, and each part is cast to int for the message, giving "16=(4*8/2)" as the
        // single entry.
        measure.computeCost(4, 8, 2, s -> errorMap.put(measure.getKey(), s));
        assertEquals(1, errorMap.size());
        assertTrue(errorMap.containsValue("16=(4*8/2)"));
    }

    @Test
    public void testComputeCostMultiplier() {
        TestMeasure measure = new TestMeasure(TypedKey.doubleKey("testMeasure"), MeasureType.DOUBLE);

        ListMultimap<TypedKey,String> errorMap = LinkedListMultimap.create(1);
        // 4 * 8 = 32 with no divisor, giving "32=(4*8)".
        measure.computeCost(4, 8, s-> errorMap.put(measure.getKey(), s));
        assertEquals(1, errorMap.size());
        assertTrue(errorMap.containsValue("32=(4*8)"));
    }

    /**
     * Concrete inner subclass so the tests can create the abstract measure; the constant 0 from
     * evaluate keeps the explanation output predictable.
     */
    public class TestMeasure extends AbstractDeckingMeasure {

        public <T> TestMeasure(TypedKey<T> inKey, MeasureType<T> inMeasureType) {
            super(inKey, inMeasureType);
        }

        @Override
        public double evaluate(Solution inSolution, Consumer<String> inOutErrors) {
            return 0;
        }
    }

}
