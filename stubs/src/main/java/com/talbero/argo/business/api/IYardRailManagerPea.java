/* Stand-in for the platform's com.talbero.argo.business.api.IYardRailManagerPea, which is not in this tree. */
package com.talbero.argo.business.api;

/** The rail layout services the yard module provides to argo. */
public interface IYardRailManagerPea {
}
