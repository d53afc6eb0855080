/*
 * Ties the extension handler contract to the yard rules context, interceptor and response types.
 */
package com.talbero.external.yard;

import com.talbero.extension.handler.ICodeExtensionHandler;

public interface IYardRulesValidatonHandler extends ICodeExtensionHandler<YardRulesValidationExtensionContext, EYardRulesValidator, YardRulesValidatonExtensionResponse> {
}
