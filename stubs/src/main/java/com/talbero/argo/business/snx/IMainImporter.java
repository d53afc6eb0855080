/* Stand-in for the platform's com.talbero.argo.business.snx.IMainImporter, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks an importer of a top-level record (one that other records of the file refer to). */
public interface IMainImporter {
}
