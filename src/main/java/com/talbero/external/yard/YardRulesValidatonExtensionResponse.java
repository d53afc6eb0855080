/*
 * Holds the outcome that the handler copies from the validation request after the rules run: an
 * error flag and the chained violations.
 */
package com.talbero.external.yard;

import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.framework.util.BizViolation;

public class YardRulesValidatonExtensionResponse extends AbstractExtensionResponse {

	private boolean _hasError;
	/**
	 * Stays null until setViolationChain is called.
	 */
	private BizViolation _violationChain;

	public void setHasError(boolean inHasError) {
		_hasError = inHasError;
	}

	public void setViolationChain(BizViolation inViolationChain) {
		_violationChain = inViolationChain;
	}
	public boolean hasError() {
		return _hasError;
	}

	public BizViolation getViolationChain() {
		return _violationChain;
	}
}
