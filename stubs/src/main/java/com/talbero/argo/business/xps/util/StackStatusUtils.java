/* Stand-in for the platform's com.talbero.argo.business.xps.util.StackStatusUtils, which is not in this tree. */
package com.talbero.argo.business.xps.util;

public class StackStatusUtils {
}
