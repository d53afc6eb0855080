/*
 * Scheduler stow validation is queued by gkey, yard gkey and tier through chaining UFV or TBDU add
 * methods, then checked singly or in batch. findValidPositionInSameStack starts from an existing
 * request.
 */
package com.talbero.yard.business.stow2.validator;

import com.talbero.inventory.business.TimeFrame;

public interface ISchedulerYardStowValidator extends IYardStowValidator {

    String BEAN_ID = "schedulerYardStowValidator";

    ISchedulerYardStowValidator addRequestForUfv(Long inUfvGkey, Long inYardGkey, long inTier);

    ISchedulerYardStowValidator addRequestForTbdu(Long inTbduGkey, Long inYardGkey, long inTier);

    IYardStowRequest runValidation();

    IYardStowResults runValidations();

    IYardStowRequest findValidPositionInSameStack(IYardStowRequest inRequest);

    void setTimeFrame(TimeFrame inTimeFrame);

}
