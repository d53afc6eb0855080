/* Stand-in for the platform's com.talbero.argo.web.zk.DefaultArgoZkTestCase, which is not in this tree. */
package com.talbero.argo.web.zk;

public class DefaultArgoZkTestCase {
}
