/* Stand-in for the platform's com.talbero.argo.util.GsonInterfaceAdapter, which is not in this tree. */
package com.talbero.argo.util;

public class GsonInterfaceAdapter {
}
