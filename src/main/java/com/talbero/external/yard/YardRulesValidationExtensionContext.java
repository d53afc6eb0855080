/*
 * Carries a stow validation request, the positions to check and the name of the rule set extension
 * to run from the caller to YardRulesValidatonHandler.
 */
package com.talbero.external.yard;

import com.talbero.argo.ContextHelper;
import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;
import com.talbero.yard.business.stow.StowPosition;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class YardRulesValidationExtensionContext extends AbstractExtensionContext {
	private final StowValidationRequest _validationRequest;
	private final Collection<StowPosition> _stowPositions;
	/**
	 * The handler uses this name to look up which code extension to invoke.
	 */
	private final String _ruleSetToRun;

	public YardRulesValidationExtensionContext(@NotNull UserContext inUserContext, @NotNull StowValidationRequest inValidationRequest, @NotNull Collection<StowPosition> inStowPositions, @NotNull String inRuleSetToRun) {
		super(inUserContext);
		_stowPositions = inStowPositions;
		_validationRequest = inValidationRequest;
		_ruleSetToRun = inRuleSetToRun;
	}

	/**
	 * Takes the user context from the current thread, so callers must already run with a thread
	 * user context.
	 */
	public YardRulesValidationExtensionContext(@NotNull StowValidationRequest inValidationRequest, @NotNull Collection<StowPosition> inStowPositions, @NotNull String inRuleSetToRun) {
		this(ContextHelper.getThreadUserContext(), inValidationRequest, inStowPositions, inRuleSetToRun);
	}

	/**
	 * Returns the simple class name, which is the same for every instance whatever the rule set.
	 */
	public String getBriefDescription() {
		return getClass().getSimpleName();
	}

	public StowValidationRequest getValidationRequest() {
		return _validationRequest;
	}

	public Collection<StowPosition> getStowPositions() {
		return _stowPositions;
	}

	public String getRuleSetToRun() {
		return _ruleSetToRun;
	}
}
