/*
 * Contract for an interceptor that checks stow positions against a validation request and leaves
 * any violations on that request.
 */
package com.talbero.external.yard;

import com.talbero.argo.com.navis.external.argo.EArgoInterceptor;
import com.talbero.yard.business.stow.StowPosition;
import com.talbero.yard.business.stow.StowValidationRequest;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface EYardRulesValidator extends EArgoInterceptor {
	void executeRules(@NotNull StowValidationRequest validationRequest, @NotNull Collection<StowPosition> stowPositions);
}
