/* Stand-in for the platform's com.talbero.framework.portal.DefaultUserContextProvider, which is not in this tree. */
package com.talbero.framework.portal;

public class DefaultUserContextProvider {
}
