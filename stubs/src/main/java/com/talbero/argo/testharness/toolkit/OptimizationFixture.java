/* Stand-in for the platform's com.talbero.argo.testharness.toolkit.OptimizationFixture, which is not in this tree. */
package com.talbero.argo.testharness.toolkit;

public class OptimizationFixture {
}
