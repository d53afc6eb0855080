package com.talbero.yard.deckingengine.objective;

import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.AbstractMeasure;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.optimization.rise.soln.Solution;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.deckingengine.model.IDeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingSlot;
import com.talbero.yard.deckingengine.solution.DeckingAssignmentDv;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for decking objective measures. Subclasses implement the two-argument evaluate and report
 * their working through the consumer.
 */
public abstract class AbstractDeckingMeasure extends AbstractMeasure {

    /**
     * Throws messages away, so the one-argument evaluate can share the reporting code path without
     * collecting any text.
     */
    static final Consumer<String> EMPTY_CONSUMER = (String unused) -> {};

    /**
     * Must be set through setDeckingProblemData before getDeckingPenalty runs, because that method
     * uses it without a null check.
     */
    protected IDeckingProblemData _problemData;

    public <T> AbstractDeckingMeasure(TypedKey<T> inKey, MeasureType<T> inMeasureType) {
        super(inKey, inMeasureType);
    }

    /**
     * Returns the cached problem data, or null if none has been set
     *
     * @return the problem data
     */
    @Nullable
    public IDeckingProblemData getDeckingProblemData() {
        return _problemData;
    }

    /**
     * Caches the problem data used by this measure.
     * It can be read back by calling the getDeckingProblemData() method
     *
     * @param inProblemData
     */
    public void setDeckingProblemData(@NotNull IDeckingProblemData inProblemData) {
        _problemData = inProblemData;
    }

    /**
     * Evaluate the cost for this objective component with the given solution
     *
     * @param inSolution the suggested solution
     * @return the evaluated cost of the given solution
     */
    @Override
    public final double evaluate(Solution inSolution) {
        // Final, so every plain evaluation goes through the subclass's reporting variant with
        // messages discarded.
        return evaluate(inSolution, EMPTY_CONSUMER);
    }

    /**
     * Evaluate the cost and collect relevant errors along the way
     * to create an expected behavior report
     *
     * @param inSolution
     * @param inOutErrors is a collection of error codes found during the calculation
     * @return the evaluated cost of the given solution
     */
    protected abstract double evaluate(Solution inSolution, Consumer<String> inOutErrors);

    /**
     * Reads only the first decision variable and casts it, so the solution must hold a
     * DeckingAssignmentDv with an assigned slot there. The penalty is chosen by the slot's stack
     * strategy, the container's parameter set and the penalty id.
     */
    public double getDeckingPenalty(@NotNull Solution inSolution, @NotNull String inPenaltyId, Consumer<String> inOutError) {
        DeckingAssignmentDv dv = (DeckingAssignmentDv)inSolution.getDecisionState().get(0);
        IDeckingSlot chosenSlot = dv.getAssignedSlot();
        String strategyName = chosenSlot.getStackInfo().getEdStrategy();

        DeckingParameterSetType deckingParameterSetType = dv.getContainer().getDeckingParameterSetType();

        return _problemData.getDeckingPenalty(inOutError, strategyName, deckingParameterSetType, inPenaltyId);
    }

    /**
     * This method is used to generate a human-readable description of the details behind the objective value
     * evaluated for the given solution.
     * @param inSolution The solution that was evaluated
     * @param inOutMessages Storage for the details.
     */
    public void getExplanation(Solution inSolution, Consumer<String> inOutMessages) {
        // The messages come in this order: the display-name header, then whatever evaluate
        // reports, and last the result truncated to an int, or "NaN".
        double result = evaluateAndLog(inSolution, inOutMessages);
        if (Double.isNaN(result)) {
            inOutMessages.accept("NaN");
        } else {
            inOutMessages.accept(String.valueOf((int) result));
        }
    }

    protected double evaluateAndLog(Solution inSolution, Consumer<String> inOutMessages) {
        // Log the friendly name
        inOutMessages.accept(getDisplayName() + " (" + getKey().getName() + ")");

        // Evaluate the cost, logging the details
        return evaluate(inSolution, inOutMessages);
    }

    /**
     * For example, inputs 4, 8 and 2 return 16 and report "16=(4*8/2)". Each number is truncated
     * to an int only in the message; the returned cost keeps its fraction. A divisor of zero gives
     * infinity or NaN under double arithmetic.
     */
    public double computeCost(double inRawCost, double inMultiplier, double inDivisor, Consumer<String> inOutError) {
        double cost = inRawCost * inMultiplier / inDivisor;

        // capture the explanation for the cost
        StringBuilder messageSb = new StringBuilder()
                .append(String.valueOf((int) cost))
                .append("=(")
                .append(String.valueOf((int) inRawCost))
                .append("*")
                .append(String.valueOf((int) inMultiplier))
                .append("/")
                .append(String.valueOf((int)inDivisor))
                .append(")");
        inOutError.accept(messageSb.toString());

        return cost;
    }

    /**
     * For example, inputs 4 and 8 return 32 and report "32=(4*8)".
     */
    public double computeCost(double inRawCost, double inMultiplier, Consumer<String> inOutError) {
        double cost = inRawCost * inMultiplier;

        // capture the explanation for the cost
        StringBuilder messageSb = new StringBuilder()
                .append(String.valueOf((int) cost))
                .append("=(")
                .append(String.valueOf((int) inRawCost))
                .append("*")
                .append(String.valueOf((int) inMultiplier))
                .append(")");
        inOutError.accept(messageSb.toString());

        return cost;
    }
}
