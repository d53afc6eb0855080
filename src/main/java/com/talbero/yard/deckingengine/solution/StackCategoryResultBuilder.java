/*
 * Assigns a stack category to a candidate slot for an incoming container by combining two separate
 * assessments. One is a rehandle assessment built from pending fetch moves, outbound mode,
 * outbound carrier visit, stacking factor and move times. The other is a weight assessment built
 * from percentage weight differences against heavy and light thresholds. When both give a
 * category, the penalty configured for each category decides which one is returned. Every
 * threshold and penalty is read from the held DeckingProblemData, keyed by the stack's strategy
 * name, the container's parameter set type and a parameter code. determineStackCategory is the
 * entry point and upgrades some results to PERFECT_MATCH when the slot's stack is the container's
 * planned stack.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Calculate stack category for a decking result. There are three types of stack categories:
 * 1 - Perfect Match - exact match for the incoming container
 * 2 - Mismatch related to time.  For example, the container (or the stack) is supposed to leave the yard before the other,
 * which indicates a definite re-handle or fetch.
 * 3 - Mismatch which does not involve timeline.  We do not know this mismatch is going to affect future moves
 * of the containers.
 */
public class StackCategoryResultBuilder {
    private static final Logger LOGGER = Logger.getLogger(StackCategoryResultBuilder.class);

    /**
     * Source of stack contents, penalty and threshold values, the ASC-block and rehandle flags,
     * the DEKMIX setting and the fetch work-instruction move times; the builder only reads it, so
     * one instance can serve many slot and container pairs.
     */
    private final DeckingProblemData _deckingData;

    public StackCategoryResultBuilder(DeckingProblemData inProblemData) {
        _deckingData = inProblemData;
    }

    /**
     * Determine the stack category for the combination of the container and the slot.
     *
     * @param inSlot      Slot to examine
     * @param inContainer Container to use for comparison
     * @return Stack category type
     */
    public
    @NotNull
    StackInfo.StackCategoryType determineStackCategory(@NotNull IDeckingSlot inSlot,
                                                       @NotNull IDeckingContainer inContainer) {
        LOGGER.trace("Stack category calculation for container <" + inContainer.toString() + "> and slot <" + inSlot.toString() + ">");
        // The category is first worked out without regard to planning; the planned-stack check
        // below can only upgrade it, never downgrade it.
        StackInfo.StackCategoryType response = determineUnplannedStackCategory(inSlot, inContainer);

        //If the response was one of the "perfect matches", check if the plan stack matches.  Then this is a really
        // perfect match.
        if (
                (StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY.equals(response) ||
                        StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT.equals(response) ||
                        StackInfo.StackCategoryType.EMPTY_STACK.equals(response)) &&
                        inSlot.getStackInfo().getGKey().equals(inContainer.getPlannedStackKey())
                ) {
            // A weight result of plain PERFECT_MATCH needs no upgrade, so only the heavy, light
            // and empty variants are tested against the planned stack key.
            response = StackInfo.StackCategoryType.PERFECT_MATCH;
        }
        LOGGER.trace("Stack category calculation result: <" + response.name() + ">");
        return response;
    }

    /**
     * Resolves the category from stack contents alone: an empty stack short-circuits, otherwise
     * the rehandle and weight assessments both run and one of them is picked.
     */
    StackInfo.StackCategoryType determineUnplannedStackCategory(@NotNull IDeckingSlot inSlot,
                                                                       @NotNull IDeckingContainer inContainer) {
        final StackInfo.StackCategoryType response;

        final StackInfo stackInfo = inSlot.getStackInfo();
        // Emptiness is judged from the stack's positionables, while the weight and rehandle
        // helpers read contents through _deckingData.getContainersInStack.
        if (stackInfo.getPositionables().isEmpty()) {
            response = StackInfo.StackCategoryType.EMPTY_STACK;

        } else {
            StackInfo.StackCategoryType reHandleCategory = determineReHandleCategory(inSlot, inContainer);
            StackInfo.StackCategoryType weightCategory = determineWeightCategory(inSlot, inContainer);

            // A DEFAULT_CATEGORY from either assessment means it had no opinion, so the other one
            // is used as is; if both are DEFAULT the result stays DEFAULT and is logged as an
            // error.
            if ((weightCategory == StackInfo.StackCategoryType.DEFAULT_CATEGORY) && (reHandleCategory == StackInfo.StackCategoryType.DEFAULT_CATEGORY)) {
                LOGGER.error("No stack category calculated for stack: " + stackInfo.getName());
                response = StackInfo.StackCategoryType.DEFAULT_CATEGORY;

            } else if (weightCategory == StackInfo.StackCategoryType.DEFAULT_CATEGORY) {
                response = reHandleCategory;

            } else if (reHandleCategory == StackInfo.StackCategoryType.DEFAULT_CATEGORY) {
                response = weightCategory;

            } else {
                // Gathers error text from both penalty lookups so that it can be logged together
                // once both are done.
                List<String> messages = new ArrayList<>();

                //The rehandle and weight category have penalty values.  Use them to determine which option wins
                double reHandlePenalty = getCategoryPenaltyValue(messages::add, stackInfo.getEdStrategy(),
                        inContainer.getDeckingParameterSetType(), reHandleCategory);
                // getCategoryPenaltyValue yields NaN for DEFAULT_CATEGORY and can pass on
                // non-finite values from the lookup, so each penalty is checked before it is
                // compared.
                if (!Double.isFinite(reHandlePenalty)) {
                    LOGGER.warn("Stack category rehandle penalty is infinite. Category " + reHandleCategory + " Stack " + inSlot.getStackInfo().getName());
                }
                double weightPenalty = getCategoryPenaltyValue(messages::add, stackInfo.getEdStrategy(),
                        inContainer.getDeckingParameterSetType(), weightCategory);
                if (!Double.isFinite(weightPenalty)) {
                    LOGGER.warn("Stack category weight penalty is infinite");
                }

                if (!messages.isEmpty()) {
                    for (String message : messages) {
                        LOGGER.warn(message);
                    }
                }

                // The higher penalty wins, and a tie goes to the rehandle category. With rehandle
                // 80 and weight 50 the rehandle category is kept; with rehandle 50 and weight 80
                // the weight category is returned; with both at 80 the rehandle category is kept.
                boolean considerRehandlePenalty = true;

                // If weight penalty value is not valid and rehandle penalty is, then response is weight category.
                if (!Double.isFinite(weightPenalty) && Double.isFinite(reHandlePenalty)) {
                    considerRehandlePenalty = false;
                }

                // If the rehandle penalty is not finite, neither test changes the flag, so the
                // rehandle category is returned whatever the weight penalty is.
                if (Double.isFinite(weightPenalty) && Double.isFinite(reHandlePenalty) && reHandlePenalty < weightPenalty) {
                    considerRehandlePenalty = false;
                }

                if (considerRehandlePenalty) {
                    response = reHandleCategory;
                } else {
                    response = weightCategory;
                }
            }
        }

        return response;
    }

    /**
     * Any imminent fetch move buried in the stack decides the category before the outbound mode is
     * looked at. Otherwise vessel and train containers take the vessel/rail rules and every other
     * mode takes the non-vessel/rail rules.
     */
    StackInfo.StackCategoryType determineReHandleCategory(@NotNull IDeckingSlot inSlot,
                                                                 @NotNull IDeckingContainer inContainer) {
        StackInfo.StackCategoryType response;
        final StackInfo stackInfo = inSlot.getStackInfo();

        if (stackInfo.getMovesImminentFetch() > 0) {
            response = StackInfo.StackCategoryType.BURIED_IMMINENT_FETCH;

        } else {
            final LocTypeEnum outboundMode = inContainer.getOutboundMode();
            if (outboundMode == LocTypeEnum.VESSEL || outboundMode == LocTypeEnum.TRAIN) {
                response = determineVesselRailCategory(inSlot, inContainer);
            } else {
                response = determineNonVesselRailCategory(inSlot, inContainer);
            }
        }

        return response;
    }

    /**
     * With no pending fetch moves, the stack starts as PERFECT_MATCH and is demoted by its
     * contents. With pending fetches, it is BURIED_PLANNED_FETCH unless an ASC-block exception
     * applies.
     */
    StackInfo.StackCategoryType determineVesselRailCategory(@NotNull IDeckingSlot inSlot,
                                                               @NotNull IDeckingContainer inContainer) {
        StackInfo.StackCategoryType response;
        final StackInfo stackInfo = inSlot.getStackInfo();

        if (stackInfo.getMovesFetch() <= 0) {
            response = StackInfo.StackCategoryType.PERFECT_MATCH;

            //Iterate over all of the containers in the stack to see if there is a category that applies to at
            // least one container.  That gives us the overall stack category.
            final List<IDeckingContainer> stackContents = _deckingData.getContainersInStack(inSlot);
            // Carrier visit keys are compared by long value, not by object identity, in the check
            // below.
            Long containerCvGkey = inContainer.getObCarrierVisitKey();
            for (IDeckingContainer stackContainer : stackContents) {
                // Outbound mode is tested before stacking factor, so a container with the same
                // stacking factor but a different mode still makes the stack PROBABLE_REHANDLE.
                if (stackContainer.getOutboundMode() != inContainer.getOutboundMode()) {
                    //Outbound carrier mode must match. This makes the whole stack category probable re-handle
                    LOGGER.trace("Stack category outbound mode mismatch " + stackContainer.getUnitId());
                    response = StackInfo.StackCategoryType.PROBABLE_REHANDLE;
                    break;
                }

                // A null stacking factor on the incoming container never counts as a match, so the
                // carrier and mixed-stack checks run for every stack container.
                if ((inContainer.getStackingFactor() != null) && inContainer.getStackingFactor().equals(stackContainer.getStackingFactor())) {
                    continue; //then stacking factor is a match between inContainer and stackContainer, so this iteration is a match
                }

                final Long posCvKey = stackContainer.getObCarrierVisitKey();
                // A stack container with no outbound carrier visit never triggers this branch. A
                // stack container with a visit mismatches when the incoming key is null or
                // differs, for example stack visit 42 against incoming visit 17.
                if ((posCvKey != null) && ((containerCvGkey == null) || (posCvKey.longValue() != containerCvGkey.longValue()))) {
                    //Outbound carrier must match, with special check for null container CV key and null stack CV key. This makes the
                    //whole stack category probable re-handle
                    LOGGER.trace("Stack category outbound carrier mismatch " + stackContainer.getUnitId());
                    response = StackInfo.StackCategoryType.PROBABLE_REHANDLE;
                    break;
                }

                //If neither of the above, the stacking factors must not match
                LOGGER.trace("Stack category stacking factor mismatch " + stackContainer.getUnitId());
                // No break here, so the loop keeps going and a later mode or carrier mismatch can
                // still raise the result from MIXED_STACK to PROBABLE_REHANDLE; an empty stack
                // list leaves PERFECT_MATCH.
                response = StackInfo.StackCategoryType.MIXED_STACK;
            }
        } else {
            //this is only a perfect match if stacking factor matches and container is earlier than every container on the stack
            response = StackInfo.StackCategoryType.BURIED_PLANNED_FETCH;
            // The PERFECT_MATCH exception is only considered when decking in an ASC block;
            // elsewhere a stack with pending fetches stays BURIED_PLANNED_FETCH.
            if (_deckingData.isDeckingInAscBlock()) {
                boolean stackingFactorsMatch = true;
                final List<IDeckingContainer> stackContents = _deckingData.getContainersInStack(inSlot);
                // The loop does not stop at the first mismatch, so each mismatching container is
                // traced before the flag is read.
                for (IDeckingContainer stackContainer : stackContents) {
                    if ((inContainer.getStackingFactor() != null) && inContainer.getStackingFactor().equals(stackContainer.getStackingFactor())) {
                        continue; //then stacking factor is a match between inContainer and stackContainer
                    }

                    //stacking factors don't match
                    LOGGER.trace("Stack category stacking factor mismatch (ASC) " + stackContainer.getUnitId());
                    stackingFactorsMatch = false;
                }

                if (stackingFactorsMatch) {
                    ContainerAndStackTimeCompare timeComparisonResult = compareContainerAndStackMoveTimes(inSlot, inContainer);
                    // STACK_EARLIER keeps BURIED_PLANNED_FETCH. SAME or STACK_LATER means no stack
                    // container has to move before the incoming one, allowing for the time
                    // threshold.
                    if ((timeComparisonResult == ContainerAndStackTimeCompare.SAME) || (timeComparisonResult == ContainerAndStackTimeCompare.STACK_LATER)) {
                        LOGGER.trace("Stack category container in stack moving earlier");
                        response = StackInfo.StackCategoryType.PERFECT_MATCH;
                    }
                }
            }
        }

        return response;
    }

    /**
     * A stack with pending fetch moves returns BURIED_PLANNED_FETCH at once. Otherwise
     * DEFAULT_CATEGORY acts as an unresolved marker through the content loop and is settled by
     * move-time comparison afterwards.
     */
    StackInfo.StackCategoryType determineNonVesselRailCategory(@NotNull IDeckingSlot inSlot,
                                                               @NotNull IDeckingContainer inContainer) {
        StackInfo.StackCategoryType response;
        final StackInfo stackInfo = inSlot.getStackInfo();

        if (stackInfo.getMovesFetch() > 0) {
            return StackInfo.StackCategoryType.BURIED_PLANNED_FETCH;
        }
        response = StackInfo.StackCategoryType.DEFAULT_CATEGORY;

        //Iterate over all of the containers in the stack to see if there is a category that applies to at
        // least one container.  That gives us the overall stack category.
        final List<IDeckingContainer> stackContents = _deckingData.getContainersInStack(inSlot);
        for (IDeckingContainer stackContainer : stackContents) {
            // An outbound mode mismatch with any stack container stops the scan with
            // PROBABLE_REHANDLE, whatever was found before.
            if (stackContainer.getOutboundMode() != inContainer.getOutboundMode()) {
                //Outbound carrier mode must match. This makes the whole stack category probable re-handle
                response = StackInfo.StackCategoryType.PROBABLE_REHANDLE;
                break;
            }

            if ((inContainer.getStackingFactor() != null) && inContainer.getStackingFactor().equals(stackContainer.getStackingFactor())) {
                // Only an unresolved result is upgraded, so a MIXED_STACK from an earlier
                // container is not overwritten by a later match.
                if ((response == StackInfo.StackCategoryType.DEFAULT_CATEGORY)
                        && (inContainer.isEmpty() || _deckingData.getDeckingIsRehandle())) {
                    //For non-vessel/rail, all empty containers are a match for everything.
                    //Or, this might be for a rehandle case where the stacking factor mixing isn't such a big deal
                    response = StackInfo.StackCategoryType.PERFECT_MATCH;
                }
                continue; //then stacking factor is a match between inContainer and stackContainer, so this iteration is a match
            }

            //If neither of the above, the stacking factors must not match
            response = StackInfo.StackCategoryType.MIXED_STACK;
        }

        // The result is still unresolved when the stack list is empty, or when all stacking
        // factors matched for a non-empty container outside a rehandle. Equal times give
        // MIXED_STACK only when the DEKMIX parameter is "Y", a stack moving earlier gives
        // PROBABLE_REHANDLE, and every other case gives PERFECT_MATCH.
        if (response == StackInfo.StackCategoryType.DEFAULT_CATEGORY) {
            ContainerAndStackTimeCompare moveTimeComparison = compareContainerAndStackMoveTimes(inSlot, inContainer);
            if ("Y".equals(_deckingData.getEcParmDEKMIX()) && (moveTimeComparison == ContainerAndStackTimeCompare.SAME)) {
                response = StackInfo.StackCategoryType.MIXED_STACK;
            } else if (moveTimeComparison == ContainerAndStackTimeCompare.STACK_EARLIER) {
                response = StackInfo.StackCategoryType.PROBABLE_REHANDLE;
            } else {
                response = StackInfo.StackCategoryType.PERFECT_MATCH;
            }
        }

        return response;
    }

    /**
     * Compares the incoming container's move time, pushed later by the PMMTTH threshold in
     * minutes, with the earliest known move time in the stack. The result says whether that stack
     * time comes before, at or after the adjusted container time.
     */
    ContainerAndStackTimeCompare compareContainerAndStackMoveTimes(@NotNull IDeckingSlot inSlot, @NotNull IDeckingContainer inContainer) {
        //get earliest container in stack
        final StackInfo stackInfo = inSlot.getStackInfo();
        List<IPositionable> stackContents = stackInfo.getPositionables();
        // An empty stack leaves the earliest stack time null, which the null rules below turn into
        // SAME or STACK_LATER.
        if (stackContents.isEmpty()) {
            LOGGER.error("Empty stack in move time comparison");
            //just do the best we can
        }

        //determine the threshold for matching move times
        String strategyName = stackInfo.getEdStrategy();
        DeckingParameterSetType deckingParameterSetType = inContainer.getDeckingParameterSetType();
        List<String> messages = new ArrayList<>();
        double timeThresholdValue = _deckingData.getDeckingPenalty(messages::add,
                strategyName, deckingParameterSetType, "PMMTTH");
        if (!Double.isFinite(timeThresholdValue)) {
            LOGGER.warn("Invalid response for penalty PMMTTH, assuming Double.NaN");
        }
        if (!messages.isEmpty()) {
            for (String message : messages) {
                LOGGER.warn(message);
            }
        }

        // The cast truncates any fraction, and a NaN threshold becomes 0 minutes, so the
        // container's own move time is used unchanged.
        long timeThresholdMinutes = (long) timeThresholdValue;
        Date containerMoveTime = inContainer.getMoveTime();
        Date adjustedContainerMoveTime;
        if (containerMoveTime != null) {
            // For example, a container moving at 10:00 with a threshold of 30 is compared as
            // 10:30; a stack time of 10:15 gives STACK_EARLIER, 10:30 gives SAME and 11:00 gives
            // STACK_LATER.
            long containerMoveTimeMillis = containerMoveTime.getTime() + (timeThresholdMinutes * 60L * 1000L);
            adjustedContainerMoveTime = new Date(containerMoveTimeMillis);
        } else {
            adjustedContainerMoveTime = null;
        }

        Date earliestStackMoveTime = null;
        // A null first entry is replaced by the next time found, and later nulls are skipped, so
        // the result is the earliest non-null time, or null if no positionable has one.
        for (IPositionable stackPositionable : stackContents) {
            Date stackPositionableMoveTime = getMoveTimeForPositionable(stackPositionable);
            if (earliestStackMoveTime == null) {
                earliestStackMoveTime = stackPositionableMoveTime;
            } else if ((stackPositionableMoveTime != null) && stackPositionableMoveTime.before(earliestStackMoveTime)) {
                earliestStackMoveTime = stackPositionableMoveTime;
            }
        }

        LOGGER.trace("Comparing inContainer move time <" +
                (adjustedContainerMoveTime == null ? "null" : adjustedContainerMoveTime.toString()) +
                "> to earliest stack move time <" +
                (earliestStackMoveTime == null ? "null" : earliestStackMoveTime.toString()) + ">");

        // A missing container time counts as the stack moving earlier, and a missing stack time
        // counts as the stack moving later.
        if (adjustedContainerMoveTime == null && earliestStackMoveTime == null) {
            return ContainerAndStackTimeCompare.SAME;
        }
        if (adjustedContainerMoveTime == null) {
            return ContainerAndStackTimeCompare.STACK_EARLIER;
        }
        if (earliestStackMoveTime == null) {
            return ContainerAndStackTimeCompare.STACK_LATER;
        }
        if (earliestStackMoveTime.equals(adjustedContainerMoveTime)) {
            return ContainerAndStackTimeCompare.SAME;
        }
        if (earliestStackMoveTime.before(adjustedContainerMoveTime)) {
            return ContainerAndStackTimeCompare.STACK_EARLIER;
        }
        // Even when the stack moves after the adjusted time, a container whose move time comes
        // from vessel time is still reported as STACK_EARLIER.
        if (inContainer.isMoveTimeBasedOnVesselTime()) {
            return ContainerAndStackTimeCompare.STACK_EARLIER;
        }

        return ContainerAndStackTimeCompare.STACK_LATER;
    }

    @Nullable
    Date getMoveTimeForPositionable(@Nullable IPositionable inPositionable) {
        Date response = null;
        if (inPositionable == null) {
            return response;
        }

        LocTypeEnum outboundMode = (LocTypeEnum) inPositionable.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
        if (outboundMode == LocTypeEnum.VESSEL) {
            Map<Tuple, Date> positionablesFetchWiMoveTimes = _deckingData.getPositionablesFetchWiMoveTimes();
            Serializable inPositionableType = inPositionable.getType().toString();
            Serializable inPositionableKey = inPositionable.getKey();
            // The key's type is the string form of the positionable type, so entries in the map
            // must be keyed the same way to be found.
            Tuple<Serializable, Serializable> inMoveTimeKey = Tuple.create(inPositionableType, inPositionableKey);
            response = positionablesFetchWiMoveTimes.get(inMoveTimeKey);
        } else if (outboundMode == LocTypeEnum.TRUCK) {
            response = (Date) inPositionable.getValueObject().getFieldValue(UnitField.UFV_DLV_TIME_APPNTMNT);
        }

        return response;
    }

    /**
     * Returns PERFECT_MATCH_HEAVY, PERFECT_MATCH_LIGHT or PERFECT_MATCH, comparing the incoming
     * weight against each stack container as a percentage of that container's weight.
     */
    StackInfo.StackCategoryType determineWeightCategory(@NotNull IDeckingSlot inSlot,
                                                               @NotNull IDeckingContainer inContainer) {
        final StackInfo stackInfo = inSlot.getStackInfo();

        //First get the heavy and light threshold (in percentage)
        final List<IDeckingContainer> stackContents = _deckingData.getContainersInStack(inSlot);
        if (stackContents.isEmpty()) {
            LOGGER.error("Empty stack in weight category calculation");
            //just do the best that we can;
        }

        String strategyName = stackInfo.getEdStrategy();
        DeckingParameterSetType deckingParameterSetType = inContainer.getDeckingParameterSetType();

        List<String> messages = new ArrayList<>();
        double heavyThreshold = _deckingData.getDeckingPenalty(messages::add, strategyName, deckingParameterSetType,
                "WGTHVY");
        double lightThreshold = _deckingData.getDeckingPenalty(messages::add, strategyName, deckingParameterSetType,
                "WGTLGT");
        // The light threshold is given as a positive percentage and is negated here, so WGTLGT 20
        // means a difference below -20%.
        double negativeLightThreshold = -lightThreshold;

        double heavyPenalty =
                getCategoryPenaltyValue(messages::add, strategyName, deckingParameterSetType, StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY);

        double lightPenalty =
                getCategoryPenaltyValue(messages::add, strategyName, deckingParameterSetType, StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT);

        if (!Double.isFinite(heavyThreshold)) {
            LOGGER.warn("Stack category heavy threshold (WGTHVY) not set");
        }
        if (!Double.isFinite(lightThreshold)) {
            LOGGER.warn("Stack category light threshold (WGTLGT) not set");
        }
        if (!messages.isEmpty()) {
            for (String message : messages) {
                LOGGER.warn(message);
            }
        }

        boolean foundHeavy = false;
        boolean foundLight = false;
        final double inContainerWeight = inContainer.getWeight();

        for (IDeckingContainer stackContainer : stackContents) {
            final double stackContainerWeight = stackContainer.getWeight();
            // For example, an incoming 30000 against a stack container of 20000 gives +50%, heavy
            // when WGTHVY is 20; an incoming 15000 against 20000 gives -25%, light when WGTLGT is
            // 20.
            final double percentWeightDifference = 100 * (inContainerWeight - stackContainerWeight) / stackContainerWeight;

            // A non-finite threshold turns its own check off. Because of the else, one stack
            // container can only count as heavy or light, but different containers can set both
            // flags.
            if (Double.isFinite(heavyThreshold) && percentWeightDifference > heavyThreshold) {
                foundHeavy = true;
            } else if (Double.isFinite(lightThreshold) && percentWeightDifference < negativeLightThreshold) {
                foundLight = true;
            }
        }

        if (foundHeavy && foundLight) {
            LOGGER.warn("Both stack category heavy and light apply, choosing one with higher penalty value");
            // When both apply, the category with the higher penalty is returned, and a tie, or a
            // NaN penalty, gives PERFECT_MATCH_LIGHT.
            if (heavyPenalty > lightPenalty) {
                return StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY;
            }
            return StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT;
        } else if (foundHeavy) {
            return StackInfo.StackCategoryType.PERFECT_MATCH_HEAVY;
        } else if (foundLight) {
            return StackInfo.StackCategoryType.PERFECT_MATCH_LIGHT;
        } else {
            return StackInfo.StackCategoryType.PERFECT_MATCH;
        }
    }

    /**
     * Maps each category to its six-letter penalty code and reads the value for the given strategy
     * and parameter set type, with lookup errors passed to inOutError. DEFAULT_CATEGORY and any
     * unlisted category give NaN, which callers treat as no usable penalty.
     */
    double getCategoryPenaltyValue(
            Consumer<String> inOutError,
            String inStrategyName,
            DeckingParameterSetType inDeckingParameterSetType,
            StackInfo.StackCategoryType inStackCategoryType) {
        switch (inStackCategoryType) {
            case PERFECT_MATCH:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKPFM");
            case PERFECT_MATCH_HEAVY:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKPFH");
            case PERFECT_MATCH_LIGHT:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKPFL");
            case MIXED_STACK:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKMIX");
            case EMPTY_STACK:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKMTY");
            case PROBABLE_REHANDLE:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKREH");
            case BURIED_PLANNED_FETCH:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKFET");
            case BURIED_IMMINENT_FETCH:
                return _deckingData.getDeckingPenalty(inOutError, inStrategyName,
                        inDeckingParameterSetType, "STKFCH");
            case DEFAULT_CATEGORY: // Intentional default fall through logic.
            default:
                return Double.NaN;
        }
    }

    /**
     * Where the stack's earliest move time falls relative to the incoming container's
     * threshold-adjusted move time.
     */
    enum ContainerAndStackTimeCompare {
        STACK_EARLIER,
        STACK_LATER,
        SAME,
    }

}
