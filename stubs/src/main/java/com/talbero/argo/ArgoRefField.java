/* Stand-in for the platform's com.talbero.argo.ArgoRefField, which is not in this tree. */
package com.talbero.argo;

public class ArgoRefField {
}
