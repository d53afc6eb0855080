/* Stand-in for the platform's com.talbero.argo.business.api.ArgoRoadManager, which is not in this tree. */
package com.talbero.argo.business.api;

import java.io.Serializable;

/** Road (gate, truck) side of argo (bean "argoRoadManager"). */
public class ArgoRoadManager {

    /**
     * The bins are going away: road entities must no longer refer to them. This stand-in keeps no road entities
     * (gate lanes, truck positions), so nothing refers to bins here.
     */
    public void clearBinReference(Serializable[] inBinGkeys) {
    }
}
