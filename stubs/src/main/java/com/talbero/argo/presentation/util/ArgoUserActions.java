/* Stand-in for the platform's com.talbero.argo.presentation.util.ArgoUserActions, which is not in this tree. */
package com.talbero.argo.presentation.util;

public class ArgoUserActions {
}
