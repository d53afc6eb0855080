/* Stand-in for the platform's com.talbero.argo.ArgoPropertyKeys, which is not in this tree. */
package com.talbero.argo;

public class ArgoPropertyKeys {
}
