/* Stand-in for the platform's com.talbero.argo.business.reference.ArgoScope, which is not in this tree. */
package com.talbero.argo.business.reference;

/** Scope levels of argo's scoped entities (the level numbers of ScopeCoordinates). */
public class ArgoScope {
    public static final Long YARD = 4L;

    private ArgoScope() {
    }
}
