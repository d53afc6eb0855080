/* Stand-in for the platform's com.talbero.argo.testharness.framework.FrameworkFixture, which is not in this tree. */
package com.talbero.argo.testharness.framework;

public class FrameworkFixture {
}
