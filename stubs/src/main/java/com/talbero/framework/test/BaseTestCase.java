/* Stand-in for the platform's com.talbero.framework.test.BaseTestCase, which is not in this tree. */
package com.talbero.framework.test;

import junit.framework.TestCase;

/** Base of the platform's JUnit 3 test cases. */
public class BaseTestCase extends TestCase {
    public BaseTestCase() {
    }

    public BaseTestCase(String inName) {
        super(inName);
    }
}
