/* Stand-in for the platform's com.talbero.argo.testharness.TestHarness, which is not in this tree. */
package com.talbero.argo.testharness;

public class TestHarness {
}
