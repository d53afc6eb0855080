/* Stand-in for the platform's com.talbero.framework.test.BaseWebTestCase, which is not in this tree. */
package com.talbero.framework.test;

public class BaseWebTestCase {
}
