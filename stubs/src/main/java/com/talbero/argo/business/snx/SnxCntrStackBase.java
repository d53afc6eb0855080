/* Stand-in for the platform's com.talbero.argo.business.snx.SnxCntrStackBase, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks the SNX importers and exporters of container stacks. */
public interface SnxCntrStackBase extends SnxStackBase {
}
