/*
 * Fetched from the portal by BEAN_ID, it creates the validator for dispatcher, scheduler, decking
 * or RailTz use.
 */
package com.talbero.yard.business.stow2.validator;

public interface IYardStowValidatorFactory {

    String BEAN_ID = "yardStowValidatorFactory";

    IDispatchYardStowValidator createForDispatcher();

    ISchedulerYardStowValidator createForScheduler();

    IDeckingYardStowValidator createForDecking();

    IRailTzYardStowValidator createForRailTz();

}
