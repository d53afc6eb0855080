/* Stand-in for the platform's com.talbero.argo.portal.store.ICheLocationStore, which is not in this tree. */
package com.talbero.argo.portal.store;

import com.talbero.argo.portal.CheLastLocation;

import java.util.Collection;

/** The last known locations of the CHEs of each yard (bean "cheLocationStore"). */
public interface ICheLocationStore {
    Collection<CheLastLocation> getCheLastLocations(Long inYardGkey);
}
