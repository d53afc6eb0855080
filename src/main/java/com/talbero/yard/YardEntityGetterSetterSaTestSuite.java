/*
 * Runs the inherited getter and setter override check as a JUnit 3 suite for this module.
 */
package com.talbero.yard;

import com.talbero.argo.CheckOverrideOfGetterSetterTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class YardEntityGetterSetterSaTestSuite extends CheckOverrideOfGetterSetterTestCase {
    public YardEntityGetterSetterSaTestSuite(String s) {
        super(s);
    }

	public static Test suite() {
		return new TestSuite(YardEntityGetterSetterSaTestSuite.class);
	}

    /**
     * Tells the base test case which module's entity classes to check.
     */
    public String getModuleName() {
        return ".yard.";
    }
}
