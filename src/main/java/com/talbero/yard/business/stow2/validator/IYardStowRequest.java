package com.talbero.yard.business.stow2.validator;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.business.layout.IOverhangData;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;

import java.util.Collection;
import java.util.List;

/**
 * One attempt to place a unit at a tier of a stack, together with any violations it collects.
 */
public interface IYardStowRequest {

    /**
     * The unit being stowed for this request.
     *
     * @return The unit being stowed for this request.
     */
    IStowUnit getStowUnit();

    /**
     * The stack for which the {@link #getStowUnit()} being validated for stowing for this request.
     *
     * @return The stack for which the {@link #getStowUnit()} being validated for stowing for this request.
     */
    IStowStack getStowStack();

    /**
     * The tier on {@link #getStowStack()} for this request.
     *
     * @return The tier on {@link #getStowStack()} for this request.
     */
    int getTier();

    /**
     * The stacks the unit occupies besides the main stack, for example when it overhangs onto
     * neighbouring stacks.
     */
    Collection<IStowStack> getCoveredStacks();

    IOverhangData getOverhangData();

    /**
     * Records a rule violation. The violations decide the success or failure result.
     */
    void addViolation(UserMessage inUserMessage);

    List<UserMessage> getAllViolations();

    boolean isSuccess();

    boolean isFailure();

    /**
     * Checks whether any collected violation carries the given message key.
     */
    boolean hasError(PropertyKey inPropertyKey);

    String getSlotDescription();
}
