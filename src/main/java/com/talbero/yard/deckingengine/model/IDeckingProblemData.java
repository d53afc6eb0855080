/*
 * Declares the input of one decking problem: a single container to place, the candidate slots, the
 * stacks to exclude or avoid, re-handling data and the parameter values that steer scoring.
 * Setters fill the object and getters read it back, so the container, slots, flags and penalty
 * parameters are state shared by everyone holding the same instance. Through this interface,
 * allocation groups can only be appended to, never replaced.
 */
package com.talbero.yard.deckingengine.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.framework.portal.Tuple;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.IDeckingPenaltyParameters;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Optimization Problem Data object consists of containers and candidate slots.
 *
 */
@SuppressWarnings("unused")
public interface IDeckingProblemData {
    //get problem data
    IDeckingContainer getContainerForDecking();

    List<IDeckingSlot> getSlotsForDecking();

    /**
     * Returns slots for the supplied decking container.
     */
    List<IDeckingSlot> getSlotsForDeckingContainer(IDeckingContainer deckingContainer);

    /**
     * Returns the decking location associated with the decking container currently in problem data.  Will return null
     * if container is not currently in decking location, e.g. container is full/gate move.
     */
    @Nullable
    IDeckingSlot getDeckingContainerCurrentSlot();

    List<IDeckingContainer> getContainersInStack(IDeckingSlot stackLocation);

    //get re-handling related model data
    Map<com.talbero.framework.portal.Tuple, Date> getPositionablesFetchWiMoveTimes();

    /**
     * Informational messages go to the supplied consumer rather than into the result. The returned
     * double is the penalty for the given rule, parameter set type and vessel class, and all four
     * arguments must be non-null.
     */
    double getDeckingPenalty(@NotNull Consumer<String> infoMsg,
                             @NotNull String rule, @NotNull DeckingParameterSetType parameterSetType, @NotNull String vesselClass);

    //decking parameters only
    boolean isSkipReeferValidation();

    boolean isUseExtendedLogging();

    DumpItCloseData getDumpItCloseData();

    double getCheMaxOverHeightLimitCM();

    /**
     * Both stack lists hold Serializable keys, the same type that a container's getCurStackKey
     * returns.
     */
    List<Serializable> getExcludedStacks();

    List<Serializable> getAvoidStacks();

    boolean getDeckingIsRehandle();

    boolean getDeckingIsProximity();

    //////////////////////////////////////////////////////
    //                  Setters                         //
    //////////////////////////////////////////////////////
    void setCheMaxOverHeightLimitCM(double cheMaxOverHeightLimitCM);

    void setSkipReeferValidation(boolean skipReeferValidation);

    void setUseExtendedLogging(boolean useExtendedLogging);

    void setDumpItCloseData(DumpItCloseData dumpItCloseData);

    void setPositionablesFetchWiMoveTimes(Map<Tuple, Date> positionablesFetchWiMoveTimes);

    /**
     * The container and its current slot are set in one call, and the slot argument may be null.
     */
    void setDeckingContainer(IDeckingContainer rhTargetContainer, @Nullable IDeckingSlot currentLocation);

    void setDeckingSlots(List<IDeckingSlot> slots);

    void setExcludedStacks(List<Serializable> excludedStacks);

    void setAvoidStacks(List<Serializable> avoidStacks);

    void setDeckingIsRehandle(boolean inRehandle);

    void setDeckingIsProximity(boolean inProximity);

    BlockInfo getBlockInfo();

    void setBlockInfo(BlockInfo blockInfo);

    String getConfigurationProviderName();

    String getDataProviderName();

    String getSolveStrategyName();

    void setConfigurationProviderName(String configurationProviderName);

    void setDataProviderName(String dataProviderName);

    void setSolveStrategyName(String solveStrategyName);

    List<DeckingAllocationGroup> getAllocationGroupList();

    /**
     * The argument must not be null; its groups are added after those already held.
     */
    void appendToAllocationGroupList(@NotNull List<DeckingAllocationGroup> allocationGroups);

    long getRowRehandleRange();

    void setRowRehandleRange(long rowRehandleRange);

    /**
     * Sets the {#link IDeckingPenaltyParameters}.
     *
     * @param inDeckingPenaltyParameters The penalties to be set on the {#link IDeckingPenaltyParameters}.
     */
    void setDeckingPenaltyParameters(@NotNull IDeckingPenaltyParameters inDeckingPenaltyParameters);

    /**
     * Gets the {#link IDeckingPenaltyParameters}.
     */
    @Nullable IDeckingPenaltyParameters getDeckingPenaltyParameters();

    /**
     * Both parameters come back as raw strings, so any conversion is up to the caller.
     */
    String getEcParmPHIDEPhours();

    String getEcParmDEKMIX();

    /**
     * The caller supplies the ObjectMapper, and Jackson serialization failures reach the caller as
     * JsonProcessingException.
     */
    String getSerializedPenaltyParameters(@NotNull ObjectMapper objectMapper) throws JsonProcessingException;

    /**
     * Twin, rehandle and proximity are independent boolean flags, each with its own getter and
     * setter.
     */
    boolean getDeckingIsTwin();

    void setDeckingIsTwin(boolean inIsTwin);
}
