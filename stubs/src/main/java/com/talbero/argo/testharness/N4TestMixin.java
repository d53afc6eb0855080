/* Stand-in for the platform's com.talbero.argo.testharness.N4TestMixin, which is not in this tree. */
package com.talbero.argo.testharness;

public interface N4TestMixin {
}
