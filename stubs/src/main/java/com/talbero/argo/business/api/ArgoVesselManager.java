/* Stand-in for the platform's com.talbero.argo.business.api.ArgoVesselManager, which is not in this tree. */
package com.talbero.argo.business.api;

import java.io.Serializable;

/** Vessel side of argo (bean "argoVesselManager"). */
public class ArgoVesselManager {

    /**
     * The berth is going away: vessel visits must no longer refer to it. The carrier visits of this stand-in keep
     * no berth, so nothing refers to berths here.
     */
    public void clearBerthReference(Serializable inBerthGkey) {
    }
}
