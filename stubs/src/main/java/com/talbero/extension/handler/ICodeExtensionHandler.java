/* Stand-in for the platform's com.talbero.extension.handler.ICodeExtensionHandler, which is not in this tree. */
package com.talbero.extension.handler;

/**
 * Runs the code extension chosen for a context (C) as an interceptor (I) and gives back a response (R).
 */
public interface ICodeExtensionHandler<C extends AbstractExtensionContext, I, R extends AbstractExtensionResponse> {

    R execute(C inContext);
}
