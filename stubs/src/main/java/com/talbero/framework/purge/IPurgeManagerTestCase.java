/* Stand-in for the platform's com.talbero.framework.purge.IPurgeManagerTestCase, which is not in this tree. */
package com.talbero.framework.purge;

public interface IPurgeManagerTestCase {
}
