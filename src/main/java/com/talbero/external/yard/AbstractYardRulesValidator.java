package com.talbero.external.yard;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.business.stow.StowPosition;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The class in an abstract parent for all of the Yard rules validation interceptors.
 * It allows to use the following hierarchical structure:
 * <p/>
 * EYardRulesValidator -> AbstractYardRulesValidator -> IYardValidationRule
 * <p/>
 * Where each implementation of the EYardRulesValidator is a rule grouping that
 * can register a set of implementations of the {@link IYardValidationRule} per rules group.
 *
 */
public abstract class AbstractYardRulesValidator extends AbstractExtensionCallback implements EYardRulesValidator {

	/**
	 * Defaults to an empty list so executeRulesInternal runs no rules, rather than failing, when a
	 * subclass registers none.
	 */
	protected Collection<IYardValidationRule> _registeredRules = Collections.emptyList();
	protected StowValidationRequest _validationRequest;
	protected Collection<StowPosition> _stowPositions;

	/**
	 * Runs rules in collection order. A null result means the rule passed and is skipped. Each
	 * violation is appended to the request and logged, and the loop stops after the first one only
	 * when the request asks to fail on first error.
	 */
	protected void executeRulesInternal(){
		for(IYardValidationRule rule : _registeredRules){
			BizViolation bv = rule.execute(_validationRequest, _stowPositions);
			if(bv == null){
				continue;
			}
			_validationRequest.appendMessage(bv);
			_validationRequest.logStowViolation(bv.getMessage());
			// Without this check every rule runs and all violations accumulate in the request.
			if(_validationRequest.isSvrFailOnFirstError()){
				break;
			}
		}
	}

	@Override
	public abstract void executeRules(@NotNull StowValidationRequest validationRequest, @NotNull Collection<StowPosition> stowPositions);
}
