/* Stand-in for the platform's com.talbero.argo.ArgoConfig, which is not in this tree. */
package com.talbero.argo;

public class ArgoConfig {
}
