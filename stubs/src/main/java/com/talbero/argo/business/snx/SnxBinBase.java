/* Stand-in for the platform's com.talbero.argo.business.snx.SnxBinBase, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks the SNX importers and exporters of bins. */
public interface SnxBinBase {
}
