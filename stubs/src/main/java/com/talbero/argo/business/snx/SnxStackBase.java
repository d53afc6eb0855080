/* Stand-in for the platform's com.talbero.argo.business.snx.SnxStackBase, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks the SNX importers and exporters of stacks. */
public interface SnxStackBase extends SnxBinBase {
}
