/* Stand-in for the platform's com.talbero.framework.test.TestUtils, which is not in this tree. */
package com.talbero.framework.test;

public class TestUtils {
}
