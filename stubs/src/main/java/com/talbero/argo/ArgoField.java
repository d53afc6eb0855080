/* Stand-in for the platform's com.talbero.argo.ArgoField, which is not in this tree. */
package com.talbero.argo;

public class ArgoField {
}
