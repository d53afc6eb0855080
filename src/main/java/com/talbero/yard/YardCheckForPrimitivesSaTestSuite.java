/*
 * Runs the inherited primitives check as a JUnit 3 suite limited to this module.
 */
package com.talbero.yard;

import com.talbero.argo.CheckForPrimitivesTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class YardCheckForPrimitivesSaTestSuite extends CheckForPrimitivesTestCase {

    public YardCheckForPrimitivesSaTestSuite(String s) {
        super(s);
    }

	public static Test suite() {
		return new TestSuite(YardCheckForPrimitivesSaTestSuite.class);
	}

    /**
     * The base test case uses this dotted marker to choose which module's classes it checks.
     */
    public String getModuleName() {
        return ".yard.";
    }
}
