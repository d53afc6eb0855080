/* Stand-in for the platform's com.talbero.argo.business.api.IArgoCraneInventoryManager, which is not in this tree. */
package com.talbero.argo.business.api;

/** The crane inventory services the yard module provides to argo. */
public interface IArgoCraneInventoryManager {
}
