/* Stand-in for the platform's com.talbero.argo.testharness.BaseN4Test, which is not in this tree. */
package com.talbero.argo.testharness;

public class BaseN4Test {
}
