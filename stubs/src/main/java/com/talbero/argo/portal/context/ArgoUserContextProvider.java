/* Stand-in for the platform's com.talbero.argo.portal.context.ArgoUserContextProvider, which is not in this tree. */
package com.talbero.argo.portal.context;

public class ArgoUserContextProvider {
}
