/*
 * Runs the yard decker solver for one context and returns the chosen slots. A
 * YardDeckerSolveContext is built from the caller's arguments, a solver client is built from the
 * database configuration and started, and the call blocks for up to ten minutes for its completion
 * event. On success, every chosen slot is stamped with the total elapsed time. On a wrong event
 * type, a failure, an interrupt or a timeout, the result is null, and interrupted or timed-out
 * solves are cancelled.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.optimization.portal.solver.IProblemSolverClient;
import com.talbero.optimization.portal.solver.events.ISolveStatusEvent;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class YardDeckerInvoker {

    /**
     * Invoke the yard decker solver with the solve context.
     * Return the slot assignment result if successfully returned from the solve.
     *
     */
    @Nullable
    public static Map<Serializable, List<ChosenSlot>> findYardDeckingSolution(
            Long ufvGkey, TimeFrame timeFrame,  boolean cheChasing, boolean isTwinDecking, boolean inUseExtendedLogging)
            throws BizViolation {

        ContextHelper.getThreadUserContext();
        YardDeckerSolveContext contextYardDecker = new YardDeckerSolveContext(ufvGkey, timeFrame, cheChasing, isTwinDecking, inUseExtendedLogging);
        final SlotChoiceCompletionEvent cEvent = findOptimalYardDeckingSolution(contextYardDecker);
        // A null event passes null back to the caller instead of throwing.
        return cEvent != null ? cEvent.getChosenSlotMap() : null;
    }

    /**
     * call decker interface
     * @param inSolveContext the yard decker solve context
     * @return completionEvent, or null if the solve did not deliver one
     * @throws BizViolation
     */
    @Nullable
    private static SlotChoiceCompletionEvent findOptimalYardDeckingSolution(YardDeckerSolveContext inSolveContext) throws BizViolation {

        // The clock starts before the client is built, so the measured time covers setup as well
        // as solving.
        long mark = System.currentTimeMillis();

        // buildClientAndStart starts the solve at once; the get call below only waits for it.
        IProblemSolverClient client = IProblemSolver.newBuilderFromDatabase(
                ContextHelper.getThreadUserContext(),
                YardProblemTypeEnum.YARD_DECKER.getId(),
                inSolveContext)
                                                    .buildClientAndStart();

        try {
            // Waits at most YARD_DECKER_TIMEOUT_MINUTES; longer solves end in the TimeoutException
            // branch.
            ISolveStatusEvent event = (ISolveStatusEvent) client.get(YARD_DECKER_TIMEOUT_MINUTES, TimeUnit.MINUTES);
            if (event.getCompletionEvent() instanceof SlotChoiceCompletionEvent) {
                // Math.max keeps the elapsed time from going negative if the system clock moves
                // backward.
                long elapsed = Math.max(System.currentTimeMillis() - mark, 0);
                SlotChoiceCompletionEvent e = (SlotChoiceCompletionEvent) event.getCompletionEvent();
                Map<Serializable,  List<ChosenSlot>> cSlotMap = e.getChosenSlotMap();
                // The slots are changed inside the event's own map, so the map the caller gets
                // carries these times.
                populateElapsedTime(cSlotMap, elapsed);
                return e;
            } else {
                // Any other kind of completion event falls through to the null return.
                LOGGER.error("Completion event is not a SlotChoiceCompletionEvent");
            }
        } catch (ExecutionException e) {
            // Only the cause is logged, since ExecutionException just wraps the solver's own
            // failure.
            LOGGER.error("exception while calling " + YardProblemTypeEnum.YARD_DECKER, e.getCause());
        } catch (InterruptedException e) {
            LOGGER.info("thread is interrupted while waiting for " + YardProblemTypeEnum.YARD_DECKER);
            // Cancels the solve, then restores the interrupt flag so code further up can still see
            // the interruption.
            client.cancel(true);
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            // Cancels the solve so it does not keep running after the caller has stopped waiting.
            client.cancel(true);
            LOGGER.error("decker fails to complete in specified time " + YardProblemTypeEnum.YARD_DECKER, e);
        }
        return null;
    }

    static private void populateElapsedTime(Map<Serializable,  List<ChosenSlot>> inSlotMap,
            long inElapsedTotalMillis) {
        // Every slot in every list gets the same total, not a time of its own.
        for (List<ChosenSlot> slots : inSlotMap.values()) {
            for (ChosenSlot aCSlot : slots) {
                aCSlot.setExecutionTime(inElapsedTotalMillis);
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(YardDeckerInvoker.class);

    private static final long YARD_DECKER_TIMEOUT_MINUTES = 10;

}
