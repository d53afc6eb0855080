/* Stand-in for the platform's com.talbero.argo.business.snx.IMainImporter, which is not in this tree. */
package com.talbero.argo.business.snx;

public interface IMainImporter {
}
