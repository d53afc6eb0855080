/*
 * RailTz stow validation is queued through chaining add methods for UFVs or TBDUs, each with a
 * yard gkey and a sequence, and checked by runValidations. The findPosition methods return a
 * non-null request for a given stack, and updateOccupancyModel takes a request.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.inventory.business.TimeFrame;

import org.jetbrains.annotations.NotNull;

public interface IRailTzYardStowValidator extends IYardStowValidator {

    String BEAN_ID = "railTzYardStowValidator";

    IRailTzYardStowValidator addRequestForUfv(Long inUfvGkey, Long inYardGkey, long inSequence);

    IRailTzYardStowValidator addRequestForTbdu(Long inTbduGkey, Long inYardGkey, long inSequence);

    IYardStowResults runValidations();

    @NotNull
    IYardStowRequest findPositionForUfvInStack(Long inUfvGkey, Long inStackGkey);

    @NotNull
    IYardStowRequest findPositionForTbduInStack(Long inTbduGkey, Long inStackGkey);

    void updateOccupancyModel(IYardStowRequest inRequest);

    void setTimeFrame(TimeFrame inTimeFrame);
}
