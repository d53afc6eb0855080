/* Stand-in for the platform's com.talbero.argo.business.snx.SnxBlockBase, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks the SNX importers and exporters of blocks. */
public interface SnxBlockBase extends SnxBinBase {
}
