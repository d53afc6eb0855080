/* Stand-in for the platform's com.talbero.framework.test.BaseTestCase, which is not in this tree. */
package com.talbero.framework.test;

public class BaseTestCase {
}
