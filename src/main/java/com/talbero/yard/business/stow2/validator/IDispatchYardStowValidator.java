/*
 * Dispatch stow validation is queued through the chaining addRequestForUfv, with a unit gkey,
 * stack gkey and tier, then checked by runValidation or runValidations. The factory test expects
 * the CURRENT time frame.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.inventory.business.TimeFrame;

public interface IDispatchYardStowValidator extends IYardStowValidator {

    String BEAN_ID = "dispatchYardStowValidator";

    IDispatchYardStowValidator addRequestForUfv(Long inUfvGkey, Long inStackGkey, long inTier);

    IYardStowRequest runValidation();

    IYardStowRequest findValidPositionInSameStack(IYardStowRequest inRequest);

    IYardStowResults runValidations();

    void setTimeFrame(TimeFrame inTimeFrame);

}
