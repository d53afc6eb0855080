/* Stand-in for the platform's com.talbero.argo.testharness.RequiredFixture, which is not in this tree. */
package com.talbero.argo.testharness;

public @interface RequiredFixture {
}
