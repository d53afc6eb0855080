/* Stand-in for the platform's com.talbero.argo.test.BaseArgoTestCase, which is not in this tree. */
package com.talbero.argo.test;

public class BaseArgoTestCase {
}
