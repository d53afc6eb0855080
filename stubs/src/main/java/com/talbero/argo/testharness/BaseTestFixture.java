/* Stand-in for the platform's com.talbero.argo.testharness.BaseTestFixture, which is not in this tree. */
package com.talbero.argo.testharness;

public class BaseTestFixture {
}
