/* Stand-in for the platform's com.talbero.argo.CheckForPrimitivesTestCase, which is not in this tree. */
package com.talbero.argo;

public class CheckForPrimitivesTestCase {
}
