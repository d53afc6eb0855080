/* Stand-in for the platform's com.talbero.framework.presentation.context.RequestContext, which is not in this tree. */
package com.talbero.framework.presentation.context;

public class RequestContext {
}
