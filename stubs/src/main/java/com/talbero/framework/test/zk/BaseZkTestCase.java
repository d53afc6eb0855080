/* Stand-in for the platform's com.talbero.framework.test.zk.BaseZkTestCase, which is not in this tree. */
package com.talbero.framework.test.zk;

public class BaseZkTestCase {
}
