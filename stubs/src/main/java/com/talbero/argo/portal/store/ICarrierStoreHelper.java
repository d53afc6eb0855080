/* Stand-in for the platform's com.talbero.argo.portal.store.ICarrierStoreHelper, which is not in this tree. */
package com.talbero.argo.portal.store;

public interface ICarrierStoreHelper {
}
