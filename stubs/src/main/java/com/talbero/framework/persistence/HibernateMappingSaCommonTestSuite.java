/* Stand-in for the platform's com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite, which is not in this tree. */
package com.talbero.framework.persistence;

import junit.framework.TestCase;

/** Base of a module's check of its persistence mapping (a JUnit 3 test case named by its test method). */
public class HibernateMappingSaCommonTestSuite extends TestCase {
    public HibernateMappingSaCommonTestSuite(String inName) {
        super(inName);
    }
}
