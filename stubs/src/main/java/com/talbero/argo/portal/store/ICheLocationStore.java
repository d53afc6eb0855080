/* Stand-in for the platform's com.talbero.argo.portal.store.ICheLocationStore, which is not in this tree. */
package com.talbero.argo.portal.store;

public interface ICheLocationStore {
}
