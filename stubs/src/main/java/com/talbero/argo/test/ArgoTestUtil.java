/* Stand-in for the platform's com.talbero.argo.test.ArgoTestUtil, which is not in this tree. */
package com.talbero.argo.test;

public class ArgoTestUtil {
}
