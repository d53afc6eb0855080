/* Stand-in for the platform's com.talbero.argo.business.model.ILocation, which is not in this tree. */
package com.talbero.argo.business.model;

import java.io.Serializable;

/** A place a unit can be at (a yard, a carrier visit): its key and id. */
public interface ILocation {
    Serializable getLocGkey();

    String getLocId();
}
