/*
 * A single check that a validator runs over a stow request and its positions.
 */
package com.talbero.external.yard;

import com.talbero.framework.util.BizViolation;
import com.talbero.yard.business.stow.StowPosition;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IYardValidationRule {
	/**
	 * Null means the check passed; AbstractYardRulesValidator skips null results and moves on.
	 */
	@Nullable
	BizViolation execute(@NotNull StowValidationRequest validationRequest, @NotNull Collection<StowPosition> stowPositions);
}
