/* Stand-in for the platform's com.talbero.argo.business.snx.SnxBinBase, which is not in this tree. */
package com.talbero.argo.business.snx;

public interface SnxBinBase {
}
