/*
 * Runs a named yard rules extension: getCodeExtension finds it by the context's rule set name,
 * safeInvoke passes it the request and positions, and the outcome is read back from the request
 * into a fresh response.
 */
package com.talbero.external.yard;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardRulesValidatonHandler  extends AbstractExtensionHandler<YardRulesValidationExtensionContext, EYardRulesValidator, YardRulesValidatonExtensionResponse> implements IYardRulesValidatonHandler {
	@Override
	protected void safeInvoke(YardRulesValidationExtensionContext inContext, EYardRulesValidator inInterceptor, YardRulesValidatonExtensionResponse inResponse) {
		// Rules report through the request itself, so the error flag and violation chain are read
		// only after executeRules returns.
		inInterceptor.executeRules(inContext.getValidationRequest(),inContext.getStowPositions());
		inResponse.setHasError(inContext.getValidationRequest().hasError());
		inResponse.setViolationChain(inContext.getValidationRequest().getViolationsChain());
	}

	@Nullable
	@Override
	protected IExtension getCodeExtension(YardRulesValidationExtensionContext inContext, YardRulesValidatonExtensionResponse response) {
		return findExtensionByName(inContext, inContext.getRuleSetToRun(), response);
	}

	@NotNull
	@Override
	protected YardRulesValidatonExtensionResponse createExtensionResponse() {
		return new YardRulesValidatonExtensionResponse();
	}
}
