/* Stand-in for the platform's com.talbero.framework.presentation.context.IRichUiRequestContext, which is not in this tree. */
package com.talbero.framework.presentation.context;

/** A request context of a rich UI session, which also keeps beans local to the user's session. */
public interface IRichUiRequestContext extends RequestContext {

    /** The session's own instance of the (prototype) bean, made on first use. */
    Object getSessionLocalBean(String inBeanName);
}
