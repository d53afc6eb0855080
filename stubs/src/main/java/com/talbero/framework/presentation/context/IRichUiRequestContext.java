/* Stand-in for the platform's com.talbero.framework.presentation.context.IRichUiRequestContext, which is not in this tree. */
package com.talbero.framework.presentation.context;

public interface IRichUiRequestContext {
}
