/* Stand-in for the platform's com.talbero.argo.business.snx.SnxCntrSectionBase, which is not in this tree. */
package com.talbero.argo.business.snx;

/** Marks the SNX importers and exporters of container sections. */
public interface SnxCntrSectionBase extends SnxSectionBase {
}
