/* Stand-in for the platform's com.talbero.argo.business.snx.IFacilityScoped, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks an importer whose records belong to the current facility. */
public interface IFacilityScoped {
}
