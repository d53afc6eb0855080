/* Stand-in for the platform's com.talbero.argo.portal.store.CheLocationStore, which is not in this tree. */
package com.talbero.argo.portal.store;

public class CheLocationStore {
}
