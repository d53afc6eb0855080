/* Stand-in for the platform's com.talbero.argo.business.snx.SnxCntrSectionBase, which is not in this tree. */
package com.talbero.argo.business.snx;

public interface SnxCntrSectionBase {
}
