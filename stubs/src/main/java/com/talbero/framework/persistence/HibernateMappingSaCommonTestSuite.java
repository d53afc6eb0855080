/* Stand-in for the platform's com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite, which is not in this tree. */
package com.talbero.framework.persistence;

public class HibernateMappingSaCommonTestSuite {
}
